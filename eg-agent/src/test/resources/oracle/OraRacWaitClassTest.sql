-- args: -mCount 2
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', NULL);
INSERT INTO V$INSTANCE(VERSION) VALUES('19.0.0.0.0');
INSERT INTO GV$SESSION(INST_ID, SID, SERIAL#, USERNAME, OSUSER, MACHINE, PROGRAM, STATUS, WAIT_CLASS#, WAIT_CLASS, EVENT, SECONDS_IN_WAIT, SQL_ID) VALUES(1, 10, 1, 'SCOTT', 'oracle', 'app1', 'sqlplus', 'ACTIVE', 8, 'User I/O', 'db file sequential read', 3, 'a1');
INSERT INTO GV$SESSION(INST_ID, SID, SERIAL#, USERNAME, OSUSER, MACHINE, PROGRAM, STATUS, WAIT_CLASS#, WAIT_CLASS, EVENT, SECONDS_IN_WAIT, SQL_ID) VALUES(2, 20, 3, 'HR', 'hr', 'app2', 'java', 'ACTIVE', 8, 'User I/O', 'db file scattered read', 7, 'b2');
INSERT INTO V$SQLAREA(SQL_ID, SQL_FULLTEXT) VALUES('a1', 'select * from emp');
INSERT INTO GV$SQLAREA(INST_ID, SQL_ID, SQL_FULLTEXT) VALUES(1, 'a1', 'select * from emp');
INSERT INTO GV$SQLAREA(INST_ID, SQL_ID, SQL_FULLTEXT) VALUES(2, 'b2', 'select * from dept');
-- run
-- expect: DB01_Administrative = 0 0
-- expect: DB01_Application = 0 0
-- expect: DB01_Cluster = 0 0
-- expect: DB01_Commit = 0 0
-- expect: DB01_Concurrency = 0 0
-- expect: DB01_User_I/O = 1 3
-- expect: DB02_User_I/O = 1 7

-- args: -mCount 5
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', NULL);
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(1, 'redo buffer allocation retries', 10);
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(1, 'redo entries', 1000);
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(1, 'redo log space requests', 5);
INSERT INTO GV$SESSION_WAIT(INST_ID, SID, EVENT, SECONDS_IN_WAIT, STATE) VALUES(1, 12, 'log buffer space', 2, 'WAITING');
-- run
UPDATE GV$SYSSTAT SET VALUE = 14 WHERE NAME = 'redo buffer allocation retries';
UPDATE GV$SYSSTAT SET VALUE = 1400 WHERE NAME = 'redo entries';
UPDATE GV$SYSSTAT SET VALUE = 7 WHERE NAME = 'redo log space requests';
-- run
-- expect: DB01 = 4 2 400 0.5 1
-- expect: Summary = 4 2 400 -5 1

-- args: -mCount 2 -show_datafile_path false
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', NULL);
INSERT INTO V$DATAFILE(FILE#, NAME, STATUS, ENABLED) VALUES(1, '/u01/oradata/system01.dbf', 'SYSTEM', 'READ WRITE');
INSERT INTO V$DATAFILE(FILE#, NAME, STATUS, ENABLED) VALUES(4, '/u01/oradata/users01.dbf', 'RECOVER', 'READ ONLY');
INSERT INTO DBA_DATA_FILES(FILE_ID, FILE_NAME, TABLESPACE_NAME) VALUES(1, '/u01/oradata/system01.dbf', 'SYSTEM');
INSERT INTO DBA_DATA_FILES(FILE_ID, FILE_NAME, TABLESPACE_NAME) VALUES(4, '/u01/oradata/users01.dbf', 'USERS');
-- run
-- expect: SYSTEM:system01.dbf = 1 2
-- expect: USERS:users01.dbf = 3 1

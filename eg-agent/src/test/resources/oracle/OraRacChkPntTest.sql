-- args: -mCount 1
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', NULL);
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(1, 'background checkpoints completed', 100);
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(2, 'background checkpoints completed', 80);
INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(1, 'user commits', 5000);
-- run
UPDATE GV$SYSSTAT SET VALUE = VALUE + 6 WHERE INST_ID = 1;
UPDATE GV$SYSSTAT SET VALUE = VALUE + 4 WHERE INST_ID = 2;
-- run
-- expect: DB01_background_checkpoints_completed = 6
-- expect: DB02_background_checkpoints_completed = 4
-- expect: Summary = 10

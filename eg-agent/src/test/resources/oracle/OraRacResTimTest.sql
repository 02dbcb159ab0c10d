-- args: -mCount 3 -exclude none
-- arg: -include_event db file sequential read,log file sync
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', NULL);
INSERT INTO GV$SYSTEM_EVENT(INST_ID, EVENT, WAIT_CLASS, TOTAL_WAITS, TIME_WAITED_MICRO) VALUES(1, 'db file sequential read', 'User I/O', 1000, 5000000);
INSERT INTO GV$SYSTEM_EVENT(INST_ID, EVENT, WAIT_CLASS, TOTAL_WAITS, TIME_WAITED_MICRO) VALUES(1, 'log file sync', 'Commit', 200, 1000000);
-- run
UPDATE GV$SYSTEM_EVENT SET TOTAL_WAITS = TOTAL_WAITS + 100, TIME_WAITED_MICRO = TIME_WAITED_MICRO + 300000;
-- run
-- expect: DB01_db_file_sequential_read = 100 0.3 0.003
-- expect: DB01_log_file_sync = 100 0.3 0.003

-- args: -archivefilepath none -dumpfilepath none -mCount 6
-- file: ${dir}/arch/1_101_1.arc 1048576
-- file: ${dir}/arch/1_102_1.arc 1048576
INSERT INTO V$INSTANCE(VERSION) VALUES('19.0.0.0.0');
INSERT INTO V$DATABASE(CDB) VALUES('NO');
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_dest_1', 'location=${dir}/arch');
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_dest_state_1', 'enable');
-- run
-- file: ${dir}/arch/1_103_1.arc 1048576
-- run 60
-- expect: ${dir}/arch = 3 * * * * 0.016667

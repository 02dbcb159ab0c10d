-- args: -agentless true -almode ssh -aluser egssh -alpassword 002032140D -archivefilepath none -dumpfilepath none -mCount 6
-- file: ${dir}/arch/1_101_1.arc 1048576
-- file: ${dir}/arch/1_102_1.arc 524288
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_dest_1', 'location=${dir}/arch');
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_dest_state_1', 'enable');
-- run
-- file: ${dir}/arch/1_103_1.arc 1048576
-- run 60
-- expect: ${dir}/arch = 2.5 * * * * 0.016667

-- args: -agentless true -almode ssh -aluser egssh -alpassword 002032140D -archivefilepath none -dumpfilepath none -mCount 9
-- file: ${dir}/trace/orcl_ora_1.trc 2097152
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('background_dump_dest', '${dir}/trace');
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('max_dump_file_size', '10M');
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('db_block_size', '8192');
-- run
-- run 60
-- expect: ${dir}/trace = 2 * * * * 0 10 * *

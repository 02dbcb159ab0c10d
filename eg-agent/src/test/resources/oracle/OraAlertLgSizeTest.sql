-- file: ${dir}/bdump/alert_ORAALERTLGSIZETEST.log 3145728
-- file: ${dir}/bdump/other.log 1000
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('background_dump_dest', '${dir}/bdump');
-- run
-- expect: - = 3

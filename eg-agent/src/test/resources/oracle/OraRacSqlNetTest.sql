-- args: -mCount 8 -isCluster false -query none
INSERT INTO V$INSTANCE(VERSION) VALUES('19.0.0.0.0');
INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', NULL);
INSERT INTO V$SYSSTAT(NAME, VALUE) VALUES('bytes sent via SQL*Net to client', 1048576);
INSERT INTO V$SYSSTAT(NAME, VALUE) VALUES('bytes received via SQL*Net from client', 524288);
INSERT INTO V$SYSSTAT(NAME, VALUE) VALUES('SQL*Net roundtrips to/from client', 1000);
-- run
UPDATE V$SYSSTAT SET VALUE = VALUE * 2;
-- run 60
-- expect: - = 100 * -5 -5 100 * 100 *

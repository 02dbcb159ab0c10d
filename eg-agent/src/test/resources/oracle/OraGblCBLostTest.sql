-- args: -mCount 1
INSERT INTO GV$SYSMETRIC(INST_ID, METRIC_NAME, VALUE) VALUES(1, 'Global Cache Blocks Lost', 4);
INSERT INTO GV$SYSMETRIC(INST_ID, METRIC_NAME, VALUE) VALUES(2, 'Global Cache Blocks Lost', 1);
-- run
UPDATE GV$SYSMETRIC SET VALUE = 10 WHERE INST_ID = 1;
-- run
-- expect: DB01 = 6
-- expect: DB02 = 0

-- args: -alertFile none -searchPattern all -lines 0:0 -excludePattern none -mCount 3
-- file: ${dir}/trace/alert_ORAALERTTEST.log 0
-- text: ${dir}/trace/alert_ORAALERTTEST.log Starting ORACLE instance (normal)
INSERT INTO V$INSTANCE(VERSION) VALUES('19.0.0.0.0');
INSERT INTO V$DATABASE(CDB) VALUES('NO');
INSERT INTO V$DIAG_INFO(NAME, VALUE) VALUES('Diag Trace', '${dir}/trace');
-- run
-- text: ${dir}/trace/alert_ORAALERTTEST.log ORA-00600: internal error code, arguments: [kdsgrp1]
-- text: ${dir}/trace/alert_ORAALERTTEST.log ORA-00600: internal error code, arguments: [4193]
-- text: ${dir}/trace/alert_ORAALERTTEST.log ORA-01555: snapshot too old
-- run
-- expect: ORA-00600 = 2 -5 -5
-- expect: ORA-01555 = 1 -5 -5
-- expect: Summary = 3 * *

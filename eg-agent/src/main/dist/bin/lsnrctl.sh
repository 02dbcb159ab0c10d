#!/bin/sh
# lsnrctl.sh ORACLE_HOME SID LISTENER: the status, log directory and log status of an Oracle
# listener, from the lsnrctl of that Oracle home (OraListenerLgTest).
ORACLE_HOME=$1
ORACLE_SID=$2
LD_LIBRARY_PATH=$ORACLE_HOME/lib:$LD_LIBRARY_PATH
export ORACLE_HOME ORACLE_SID LD_LIBRARY_PATH
"$ORACLE_HOME/bin/lsnrctl" <<END
set current_listener $3
status
show log_directory
show log_status
END

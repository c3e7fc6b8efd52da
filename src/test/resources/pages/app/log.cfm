<cflog file="apptest" type="warning" text="hello from cflog">logged

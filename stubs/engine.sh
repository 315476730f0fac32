#!/bin/sh
# Stand-in for the client's local engine: starts standin.Engine (see Engine.java) from the classes
# beside this script, so it works from any directory, e.g. as `stubs/engine.sh -x=localhost:PORT`.
# Arguments pass through: [-out=FILE] [script] -x=HOST:PORT, or -port= -user= -password= [script].
dir=$(dirname "$(readlink -f "$0")")
java=java
[ -n "$JAVA_HOME" ] && java="$JAVA_HOME/bin/java"
exec "$java" -cp "$dir/target/classes" standin.Engine "$@"

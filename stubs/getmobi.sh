#!/bin/sh
# Stand-in for SQL Server: an H2 file database (./getmobi.mv.db) in MSSQLServer mode, made from
# src/main/resources/getmobi.sql when it does not exist yet. Then it starts the program on it.
# Run from the project's root after `mvn package`.
URL='jdbc:h2:./getmobi;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;AUTO_SERVER=TRUE;INIT=CREATE SCHEMA IF NOT EXISTS dbo\;SET SCHEMA dbo'
JAR=target/api-captura-get-1.0.jar
[ -f getmobi.mv.db ] || java -cp "$JAR" org.h2.tools.RunScript -url "$URL" -script src/main/resources/getmobi.sql
exec java -DurlConexao="$URL" -jar "$JAR"

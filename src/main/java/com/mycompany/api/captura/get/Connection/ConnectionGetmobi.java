/*
 * Supplies the URL afresh on every call, so a urlConexao property set at run time, as the tests
 * do, applies to the next connection.
 */
package com.mycompany.api.captura.get.Connection;

/**
 * Gives the JDBC URL that every connection of the program opens. The system property urlConexao
 * sets it; without it, the getmobi database of a SQL Server on this machine is used.
 */
public class ConnectionGetmobi {

    public String getUrlConexao() {
        return System.getProperty("urlConexao",
                "jdbc:sqlserver://localhost:1433;databaseName=getmobi;encrypt=false");
    }
}

/*
 * Sets up the test database and offers helpers for the tests. criar points the program at H2 and
 * loads the schema once per JVM. entrar drives a real TelaLogin login. inserir and consultar open
 * a short-lived connection for one statement each, binding values in order.
 */
package com.mycompany.api.captura.get.login;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The tests' database: an in-memory H2 one in MSSQLServer mode, made once from the schema file and
 * set through urlConexao, as the program reads it.
 */
public class BancoDeTeste {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory data between connections. DATABASE_TO_UPPER=FALSE
     * keeps the schema's mixed-case names. INIT creates and selects schema dbo on each connection,
     * and the backslash keeps its semicolon inside INIT.
     */
    static final String URL = "jdbc:h2:mem:getmobi;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
            + "INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo";
    public static final String NOVO_USUARIO = "INSERT INTO usuario (email, senha) VALUES (?, ?)";
    /**
     * Guards the script so a second test class reuses the loaded tables instead of running it
     * again.
     */
    private static boolean criado;

    public static synchronized void criar() throws SQLException {
        // Set on every call, before the check, so the property is in place for whichever class
        // calls first.
        System.setProperty("urlConexao", URL);
        if (!criado) {
            try (Connection con = DriverManager.getConnection(URL); Statement st = con.createStatement()) {
                // Loads getmobi.sql from the test classpath.
                st.execute("RUNSCRIPT FROM 'classpath:/getmobi.sql'");
            }
            criado = true;
        }
    }

    /** Logs in through the window's own fields and button, as a user does. */
    public static TelaLogin entrar(String email, String senha) {
        TelaLogin tela = new TelaLogin();
        tela.campoEmail.setText(email);
        tela.campoSenha.setText(senha);
        // doClick calls the listener directly, so the login and its Leitura steps have finished
        // when this returns.
        tela.botaoEntrar.doClick();
        return tela;
    }

    /** Runs an INSERT with the given values and returns the generated id. */
    public static int inserir(String sql, Object... valores) throws SQLException {
        try (Connection con = DriverManager.getConnection(URL);
                PreparedStatement stmt = preparar(con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS), valores)) {
            stmt.executeUpdate();
            ResultSet rs = stmt.getGeneratedKeys();
            // If no key is generated, getInt fails with an SQLException.
            rs.next();
            return rs.getInt(1);
        }
    }

    /** Runs a query with the given values and returns the first column of its first row. */
    public static Object consultar(String sql, Object... valores) throws SQLException {
        try (Connection con = DriverManager.getConnection(URL);
                PreparedStatement stmt = preparar(con.prepareStatement(sql), valores)) {
            ResultSet rs = stmt.executeQuery();
            // An empty result makes getObject throw rather than return null.
            rs.next();
            return rs.getObject(1);
        }
    }

    private static PreparedStatement preparar(PreparedStatement stmt, Object... valores) throws SQLException {
        for (int i = 0; i < valores.length; i++) {
            // JDBC parameters start at 1, so value i goes to slot i + 1.
            stmt.setObject(i + 1, valores[i]);
        }
        return stmt;
    }
}

/*
 * Runs a Swing login window whose button triggers a single path. The email and password go into a
 * parameterised query on a new connection. On a match, the user's id is stored in a static field,
 * and the four Leitura steps run in a fixed order inside the same try block. The outcome appears
 * in the message label.
 */
package com.mycompany.api.captura.get.login;

import com.mycompany.api.captura.get.Capture.Leitura;
import com.mycompany.api.captura.get.Connection.ConnectionGetmobi;

import java.awt.EventQueue;
import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The program's start: checks the user against the usuario table and, after a good login, runs
 * the Leitura jobs for that user. The id is static so that the TelaLogin that Leitura builds for
 * itself returns it too.
 */
public class TelaLogin extends JFrame {

    /**
     * Static, so it outlives the window and keeps the last good login's id even after a later
     * failed one.
     */
    private static Integer idUsuario;

    /**
     * Package-private, so code in this package (the test helper) can fill the fields and press the
     * button directly.
     */
    JTextField campoEmail = new JTextField(20);
    JPasswordField campoSenha = new JPasswordField(20);
    JButton botaoEntrar = new JButton("Entrar");
    JLabel labelMensagem = new JLabel(" ");

    public TelaLogin() {
        super("Login");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setLayout(new GridLayout(0, 1));
        add(new JLabel("Email"));
        add(campoEmail);
        add(new JLabel("Senha"));
        add(campoSenha);
        add(botaoEntrar);
        add(labelMensagem);
        // The click runs the whole login on the thread that fires it, which is the event thread in
        // normal use.
        botaoEntrar.addActionListener(evento -> entrar());
        pack();
    }

    public Integer getIdUsuario() {
        return idUsuario;
    }

    private void entrar() {
        // The connection and statement close only when entrar leaves, after the Leitura steps have
        // returned.
        try (Connection conexao = DriverManager.getConnection(new ConnectionGetmobi().getUrlConexao());
                PreparedStatement stmt = conexao.prepareStatement(
                        "SELECT idUsuario FROM usuario WHERE email = ? AND senha = ?")) {
            stmt.setString(1, campoEmail.getText());
            // The password is sent as a plain String built from the field's char array.
            stmt.setString(2, new String(campoSenha.getPassword()));
            ResultSet rs = stmt.executeQuery();
            // No matching row leaves idUsuario as it was and skips the Leitura steps.
            if (!rs.next()) {
                labelMensagem.setText("Email ou senha incorretos");
                return;
            }
            // Written before Leitura is built, since a Leitura reads the id back through a new
            // TelaLogin.
            idUsuario = rs.getInt("idUsuario");
            labelMensagem.setText("Login realizado com sucesso");

            // Leitura's comments need the machine's row before its id is read, and the id before
            // the processes and the usage rows are written.
            Leitura leitura = new Leitura();
            leitura.insereDadosDeMaquina();
            leitura.recuperaInfoComputador();
            leitura.insereProcessos();
            leitura.capturaDados();
        } catch (SQLException e) {
            labelMensagem.setText("Erro ao conectar ao banco de dados");
            System.out.println(e);
        }
    }

    public static void main(String[] args) {
        // Builds and shows the window on the Swing event thread.
        EventQueue.invokeLater(() -> new TelaLogin().setVisible(true));
    }
}

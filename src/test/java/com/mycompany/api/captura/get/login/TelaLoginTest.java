/*
 * Tests the login window end to end on the H2 database. Each test inserts its own user with a
 * distinct email and logs in through the real button. It then checks the message label, the shared
 * static id and the Computador rows. Expected machine values come straight from Looca, so the test
 * holds on whatever machine runs it.
 */
package com.mycompany.api.captura.get.login;

import static com.mycompany.api.captura.get.login.BancoDeTeste.NOVO_USUARIO;
import static com.mycompany.api.captura.get.login.BancoDeTeste.consultar;
import static com.mycompany.api.captura.get.login.BancoDeTeste.entrar;
import static com.mycompany.api.captura.get.login.BancoDeTeste.inserir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.github.britooo.looca.api.core.Looca;
import com.github.britooo.looca.api.group.discos.Disco;
import org.junit.BeforeClass;
import org.junit.Test;

public class TelaLoginTest {

    @BeforeClass
    public static void criarBanco() throws Exception {
        BancoDeTeste.criar();
    }

    @Test
    public void loginCorretoGuardaOIdEGravaOComputadorComAsLeiturasDoLooca() throws Exception {
        int idUsuario = inserir(NOVO_USUARIO, "ana@getmobi.com", "123");

        TelaLogin tela = entrar("ana@getmobi.com", "123");

        assertEquals("Login realizado com sucesso", tela.labelMensagem.getText());
        // A fresh window returns the id, which shows it is held statically and not per window.
        assertEquals(Integer.valueOf(idUsuario), new TelaLogin().getIdUsuario());
        Looca looca = new Looca();
        // Bytes per gibibyte. Memory total and summed disk sizes are divided by it to match the
        // stored columns.
        double gb = 1024d * 1024d * 1024d;
        double armazenamento = 0;
        for (Disco disco : looca.getGrupoDeDiscos().getDiscos()) {
            armazenamento += disco.getTamanho() / gb;
        }
        String computador = " FROM Computador WHERE fkUsuario = ?";
        assertEquals(looca.getProcessador().getNome(), consultar("SELECT fabricanteCPU" + computador, idUsuario));
        // Compared within 1e-9, since the stored value is a floating-point result.
        assertEquals(looca.getMemoria().getTotal() / gb, (Double) consultar("SELECT ramTotal" + computador, idUsuario), 1e-9);
        assertEquals(armazenamento, (Double) consultar("SELECT armazenamentoTotal" + computador, idUsuario), 1e-9);
    }

    @Test
    public void senhaErradaAvisaENaoGravaNada() throws Exception {
        int idUsuario = inserir(NOVO_USUARIO, "bia@getmobi.com", "123");

        TelaLogin tela = entrar("bia@getmobi.com", "errada");

        assertEquals("Email ou senha incorretos", tela.labelMensagem.getText());
        // A not-equals check, because the static id may still hold another test's user.
        assertNotEquals(Integer.valueOf(idUsuario), tela.getIdUsuario());
        // A failed login must create no Computador row for the user.
        assertEquals(0L, consultar("SELECT COUNT(*) FROM Computador WHERE fkUsuario = ?", idUsuario));
    }
}

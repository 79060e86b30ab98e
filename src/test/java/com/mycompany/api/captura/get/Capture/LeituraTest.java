/*
 * Tests Leitura against the shared H2 database. They log in once, so TelaLogin's static id is set
 * for every Leitura built here. Each test then adds its own Computador row for that user.
 * recuperaInfoComputador takes the user's newest computer, so each test's writes land on its own
 * row. Counts come back from H2 as Long, so expected values are written as 0L, 1L and 6L.
 */
package com.mycompany.api.captura.get.Capture;

import static com.mycompany.api.captura.get.login.BancoDeTeste.consultar;
import static com.mycompany.api.captura.get.login.BancoDeTeste.inserir;
import static org.junit.Assert.assertEquals;

import com.github.britooo.looca.api.group.memoria.Memoria;
import com.github.britooo.looca.api.group.processos.Processo;
import com.mycompany.api.captura.get.login.BancoDeTeste;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import oshi.SystemInfo;
import oshi.software.os.OperatingSystem;

public class LeituraTest {

    /**
     * Id of the user created for this class, used as fkUsuario of every computer the tests add.
     */
    private static int idUsuario;

    @BeforeClass
    public static void entrar() throws Exception {
        BancoDeTeste.criar();
        idUsuario = inserir(BancoDeTeste.NOVO_USUARIO, "caio@getmobi.com", "123");
        // The login also runs the real Leitura steps, which may write rows under the user's
        // earlier computers.
        BancoDeTeste.entrar("caio@getmobi.com", "123");
    }

    /** A new Computador row of the user, so that each test reads its own rows only. */
    private static int novoComputador() throws Exception {
        // Returns the generated idComputador. Each call makes a newer row than any before.
        return inserir("INSERT INTO Computador (fkUsuario) VALUES (?)", idUsuario);
    }

    private static Object usos(int idComputador) throws Exception {
        return consultar("SELECT COUNT(*) FROM usoMaquina WHERE fkComputador = ?", idComputador);
    }

    @Test
    public void recuperaInfoComputadorFicaComOUltimoDosComputadoresDoUsuario() throws Exception {
        int penultimo = novoComputador();
        int ultimo = novoComputador();
        Leitura leitura = new Leitura();
        // The session count before and after shows whether the Leitura calls leave connections
        // open.
        String sessoes = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
        Object abertas = consultar(sessoes);

        leitura.recuperaInfoComputador();
        leitura.insereUsoMaquina();

        // The earlier of two computers gets no usage row, so the newest one was chosen.
        assertEquals(0L, usos(penultimo));
        assertEquals(1L, usos(ultimo));
        assertEquals(abertas, consultar(sessoes));
    }

    @Test
    public void insereProcessosGravaOsPesadosEntreOsOnzePrimeiros() throws Exception {
        int idComputador = novoComputador();
        // A sleeping child process serves as the light process, and the test's own JVM as the
        // heavy one.
        Process dormindo = new ProcessBuilder("sleep", "60").start();
        try {
            OperatingSystem so = new SystemInfo().getOperatingSystem();
            Memoria memoria = new Memoria();
            Processo pesado = new Processo(so.getProcess(so.getProcessId()), memoria);
            Processo leve = new Processo(so.getProcess((int) dormindo.pid()), memoria);
            Leitura leitura = new Leitura();
            // Of twelve entries, the first eleven hold pesado at positions 1, 3, 5, 7, 9 and 11.
            // That gives six, and the twelfth pesado must not be written.
            leitura.listaProcessos = Arrays.asList(pesado, leve, pesado, leve, pesado, leve, pesado, leve, pesado,
                    leve, pesado, pesado);
            leitura.recuperaInfoComputador();

            leitura.insereProcessos();

            String processos = "SELECT COUNT(*) FROM Processo WHERE fkComputador = ? AND PID = ?";
            assertEquals(6L, consultar(processos, idComputador, pesado.getPid()));
            assertEquals(0L, consultar(processos, idComputador, leve.getPid()));
        } finally {
            dormindo.destroy();
        }
    }

    @Test
    public void capturaDadosGravaOUsoDepoisDosPrimeirosSeteSegundos() throws Exception {
        int idComputador = novoComputador();
        Leitura leitura = new Leitura();
        leitura.recuperaInfoComputador();

        leitura.capturaDados();
        try {
            // Checked right after the call, so no row may exist yet.
            assertEquals(0L, usos(idComputador));
            // Each run first spends the 2 s of Looca's CPU reading, so the first row lands at 9 s.
            Thread.sleep(11000);
            assertEquals(1L, usos(idComputador));
        } finally {
            // Stops the scheduled task so it writes no further rows into later tests.
            leitura.timer.cancel();
        }
    }

    @Test
    public void insereUsoMaquinaAntesDoComputadorNaoGravaNada() throws Exception {
        // Without recuperaInfoComputador the Leitura has no computer, and the check shows no row
        // with a null fkComputador was written.
        new Leitura().insereUsoMaquina();

        assertEquals(0L, consultar("SELECT COUNT(*) FROM usoMaquina WHERE fkComputador IS NULL"));
    }
}

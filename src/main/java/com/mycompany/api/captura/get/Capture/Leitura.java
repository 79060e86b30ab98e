/*
 * Reads hardware and process metrics through the Looca library and writes them to a SQL database
 * over JDBC. Field initializers take the readings, connection URL and user id once, when the
 * object is built. insereDadosDeMaquina writes the machine row, recuperaInfoComputador then loads
 * idComputador, and insereUsoMaquina and insereProcessos link their rows to that id. capturaDados
 * then refreshes CPU and memory usage and inserts a usage row every 7 seconds on a Timer thread,
 * so recuperaInfoComputador must run before these inserts or unboxing the null idComputador fails.
 */
package com.mycompany.api.captura.get.Capture;

import com.github.britooo.looca.api.core.Looca;
import com.github.britooo.looca.api.group.discos.Disco;
import com.github.britooo.looca.api.group.discos.DiscosGroup;
import com.github.britooo.looca.api.group.memoria.Memoria;
import com.github.britooo.looca.api.group.processador.Processador;
import com.github.britooo.looca.api.group.processos.Processo;
import com.github.britooo.looca.api.group.processos.ProcessosGroup;
import com.mycompany.api.captura.get.Connection.ConnectionGetmobi;
import com.mycompany.api.captura.get.Entidades.Computador;
import com.mycompany.api.captura.get.login.TelaLogin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Leitura {

    /**
     * Created with new Timer(), so its thread is not a daemon and keeps the JVM running after
     * capturaDados schedules the task.
     */
    Timer timer = new Timer();
    Looca looca = new Looca();
    LocalDateTime localDateTime = LocalDateTime.now();
    /**
     * Holds the time this object was built, in day/month/year and 24-hour time form; RetornaDados
     * overwrites it on each tick, and both insert methods store whatever value it holds.
     */
    String strLocalDateTime2 = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));

    private Processador processador = looca.getProcessador();
    private Memoria memoria = looca.getMemoria();
    private DiscosGroup disco = looca.getGrupoDeDiscos();
    private ProcessosGroup processos = looca.getGrupoDeProcessos();
    private Computador computador;
    private Integer idComputador;

    /**
     * Process snapshot taken once at construction; insereProcessos reads only this list, never a
     * fresh one.
     */
    List<Processo> listaProcessos = processos.getProcessos();

    private String numeroFisicoProcessador = looca.getProcessador().getNumeroCpusFisicas().toString(); // numero
    // fisico
    private String numeroLogicoProcessador = looca.getProcessador().getNumeroCpusLogicas().toString(); // numero
    // lógico

    private Double mb = 1024d * 1024d;
    /**
     * 1024 * 1048576 = 1073741824 bytes, so 8589934592 bytes of RAM divides to 8.0.
     */
    private Double gb = 1024d * mb;
    private String nomeProcessador = processador.getNome();// nome do processador
    private Double usoProcessador = processador.getUso();
    /**
     * Uses the default locale, so 8589934592 bytes gives "8.00 GB" or "8,00 GB" depending on the
     * decimal separator.
     */
    private String totalMemoria = String.format("%.2f GB", memoria.getTotal() / gb);
    /**
     * Gigabytes in use, not a percentage: 4294967296 bytes gives 4.0, which insereUsoMaquina
     * stores as usoRam.
     */
    private Double usoMemoria = memoria.getEmUso() / gb;
    /**
     * Raw frequency in hertz divided by 1e9, in GHz. For example, 3000000000 becomes 3.0.
     */
    private Double insertFreq = (processador.getFrequencia() / 1e9);
    private Double insertTotalMemoria = (memoria.getTotal() / gb);
    private Double tamanhoTotal;

    List<Disco> discos = disco.getDiscos();
    /**
     * The URL and user id are read once here; insereDadosDeMaquina uses this idUsuario, while
     * recuperaInfoComputador calls getIdUsuario again.
     */
    ConnectionGetmobi conexao = new ConnectionGetmobi();
    String urlConexao = conexao.getUrlConexao();
    TelaLogin login = new TelaLogin();
    Integer idUsuario = login.getIdUsuario();

    /**
     * Writes one Computador row for the current user. Exceptions are printed and rethrown, so the
     * caller stops before the jobs that need this row.
     */
    public void insereDadosDeMaquina() throws SQLException {

        try (Connection conexao = DriverManager.getConnection(this.urlConexao)) {

            System.out.println("Chegou ate aqui");
            System.out.println(nomeProcessador);
            System.out.println(insertFreq);
            System.out.println(insertTotalMemoria);
            System.out.println(idUsuario);

            PreparedStatement stmt = conexao.prepareStatement("INSERT INTO Computador (fabricanteCPU, freqTotalCPU,"
                    + " ramTotal, armazenamentoTotal, fkUsuario)"
                    + " VALUES (?, ?, ?, ?, ?);");

            stmt.setString(1, nomeProcessador);
            stmt.setDouble(2, insertFreq);
            stmt.setDouble(3, insertTotalMemoria);
            // Reset before summing so a second call does not add to the last total; disks of 500
            // GB and 250 GB give 750.0, and an empty disk list gives 0.0.
            tamanhoTotal = 0d;
            for (Integer d = 0; d < discos.size(); d++) {
                tamanhoTotal += discos.get(d).getTamanho() / gb;
            }
            stmt.setDouble(4, tamanhoTotal);
            // Unboxes idUsuario, so a null id throws NullPointerException, which the catch prints
            // and rethrows.
            stmt.setInt(5, idUsuario);

            stmt.executeUpdate();

            System.out.println("Dados inseridos com sucesso - usuario:" + idUsuario);

        } catch (Exception e) {
            System.out.println("Erro na inserção de dados");
            System.out.println(e);
            // The try-with-resources has already closed the connection by the time this catch
            // runs.
            throw e;
        }
    }

    /**
     * Looks up the Computador row for the current user and stores its id in computador and
     * idComputador. A missing SQL Server driver is logged, not thrown, and both fields keep their
     * previous values.
     */
    public void recuperaInfoComputador() throws SQLException {
        try {

            Integer idUsuario = login.getIdUsuario();
            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");

            // Closing the connection also closes its statement and result set.
            try (Connection con = DriverManager.getConnection(conexao.getUrlConexao())) {

                // Matches Computador rows whose fkUsuario equals both this user id and a
                // usuario.idUsuario.
                String queryComputador = ("select Computador.idComputador \n"
                        + "from [dbo].[Computador] inner join usuario\n"
                        + "on fkUsuario = '" + idUsuario + "'and fkUsuario = idUsuario");

                // Recuperando o computador
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(queryComputador);

                // If several rows match, each pass overwrites the fields, so the last row's id is
                // kept; with no rows they stay as they were.
                while (rs.next()) {

                    computador = new Computador(rs.getInt("idComputador"));
                    idComputador = rs.getInt(1);

                    if (idComputador != null) {
                        System.out.println("\n\nConsulta realizada com sucesso");
                        System.out.println("-------------------------------------------");
                        System.out.println("ID do Computador : " + idComputador);
                        System.out.println("-------------------------------------------");
                    } else {
                        System.out.println("Dados invalidos");
                        System.out.println("-------------------------------------------");
                    }
                }
            }
        } catch (ClassNotFoundException ex) {
            // Logged under TelaLogin's logger name, not this class's.
            Logger.getLogger(TelaLogin.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts one usage row from the current usoMemoria, usoProcessador and strLocalDateTime2.
     * Errors are printed and not rethrown, so a failed insert does not end the timer task that
     * calls this.
     */
    public void insereUsoMaquina() throws SQLException {

        try (Connection conexao = DriverManager.getConnection(this.urlConexao)) {

            System.out.println("Inserindo dados de maquina");

            PreparedStatement stmt = conexao.prepareStatement("INSERT INTO usoMaquina "
                    + "(usoRam, porcentagemCPU, horario, fkComputador) VALUES (?, ?, ?, ?);");

            stmt.setDouble(1, usoMemoria);
            stmt.setDouble(2, usoProcessador);
            stmt.setString(3, strLocalDateTime2);
            for (Integer d = 0; d < discos.size(); d++) {
                tamanhoTotal = discos.get(d).getTamanho() / gb;
            }
            // Needs idComputador from recuperaInfoComputador; while it is null, unboxing throws
            // NullPointerException, which the catch below prints.
            stmt.setInt(4, idComputador);
            stmt.executeUpdate();
            System.out.println(stmt);
            System.out.println("Dados inseridos com sucesso - Computador: " + idComputador);

        } catch (Exception e) {
            System.out.println("Erro na inserção de dados");
            System.out.println(e);

        }
    }

    /**
     * Visits indices 0 through 10 of the snapshot, eleven processes. The get call is outside the
     * try, so a list shorter than eleven throws IndexOutOfBoundsException to the caller. Each
     * qualifying process opens and closes its own connection.
     */
    public void insereProcessos() throws SQLException {

        for (int i = 0; i <= 10; i++) {
            // Processes whose memory use is 0.05 or below are only logged as irrelevant and not
            // stored.
            if (listaProcessos.get(i).getUsoMemoria() > 0.05) {
                try (Connection conexao = DriverManager.getConnection(this.urlConexao)) {

                    System.out.println("Inserindo Processos");

                    PreparedStatement stmt = conexao.prepareStatement("INSERT INTO Processo "
                            + "(PID, nomePrograma, usoCPU, usoMemoria, horario, fkComputador) VALUES (?, ?, ?, ?, ?, ?);");
                    stmt.setInt(1, listaProcessos.get(i).getPid());
                    stmt.setString(2, listaProcessos.get(i).getNome());
                    stmt.setDouble(3, listaProcessos.get(i).getUsoCpu());
                    stmt.setDouble(4, listaProcessos.get(i).getUsoMemoria());
                    stmt.setString(5, strLocalDateTime2);
                    stmt.setInt(6, idComputador);
                    stmt.executeUpdate();
                    System.out.println(stmt);
                    System.out.println("Processo inserido com sucesso - Computador: " + idComputador);

                } catch (Exception e) {
                    System.out.println("Erro na inserção de dados");
                    System.out.println(e);

                }
            } else {
                System.out.println("Processo irrelevante");
            }
        }

    }

    /**
     * Re-reads usage through the stored processador and memoria objects, replacing the values
     * taken at construction.
     */
    public void ImputaDados() {
        setUsoProcessador(processador.getUso());
        setUsoMemoria(memoria.getEmUso() / gb);

    }

    public void RetornaDados() {
        System.out.println(getUsoMemoria());
        System.out.println(getUsoProcessador());
        // The assignment inside println updates the timestamp, so the insert that follows in the
        // timer task records this tick's time and not the construction time.
        System.out.println(strLocalDateTime2 = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
    }

    public void capturaDados() {

        // First run after 7000 ms, then every 7000 ms at a fixed rate. Each tick refreshes the
        // fields before insereUsoMaquina reads them, so the three calls must stay in this order.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                System.out.println("dando certo\n");
                ImputaDados();
                RetornaDados();

                try {
                    insereUsoMaquina();
                } catch (Exception e) {
                    System.out.println(e);
                }

            }
        }, 7000, 7000);
    }

    public String getStrLocalDateTime2() {
        return strLocalDateTime2;
    }

    public void setStrLocalDateTime2(String strLocalDateTime2) {
        this.strLocalDateTime2 = strLocalDateTime2;
    }

    public LocalDateTime getLocalDateTime() {
        return localDateTime;
    }

    public void setLocalDateTime(LocalDateTime localDateTime) {
        this.localDateTime = localDateTime;
    }

    public Double getUsoMemoria() {
        return usoMemoria;
    }

    public void setUsoMemoria(Double usoMemoria) {
        this.usoMemoria = usoMemoria;
    }

    public String getNumeroFisicoProcessador() {
        return numeroFisicoProcessador;
    }

    public void setNumeroFisicoProcessador(String numeroFisicoProcessador) {
        this.numeroFisicoProcessador = numeroFisicoProcessador;
    }

    public String getNumeroLogicoProcessador() {
        return numeroLogicoProcessador;
    }

    public void setNumeroLogicoProcessador(String numeroLogicoProcessador) {
        this.numeroLogicoProcessador = numeroLogicoProcessador;
    }

    public Double getMb() {
        return mb;
    }

    /**
     * gb was computed from mb once at construction, so changing mb here does not change gb.
     */
    public void setMb(Double mb) {
        this.mb = mb;
    }

    public Double getGb() {
        return gb;
    }

    /**
     * Affects only later divisions, in ImputaDados and the disk totals; totalMemoria,
     * insertTotalMemoria and insertFreq keep the values from construction.
     */
    public void setGb(Double gb) {
        this.gb = gb;
    }

    public String getNomeProcessador() {
        return nomeProcessador;
    }

    public void setNomeProcessador(String nomeProcessador) {
        this.nomeProcessador = nomeProcessador;
    }

    public Double getUsoProcessador() {
        return usoProcessador;
    }

    /**
     * The value set here is what the next insereUsoMaquina stores as porcentagemCPU.
     */
    public void setUsoProcessador(Double usoProcessador) {
        this.usoProcessador = usoProcessador;
    }

    public String getTotalMemoria() {
        return totalMemoria;
    }

    /**
     * Only the display string changes; insereDadosDeMaquina inserts insertTotalMemoria, not this
     * field.
     */
    public void setTotalMemoria(String totalMemoria) {
        this.totalMemoria = totalMemoria;
    }

}

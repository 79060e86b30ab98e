-- Schema of the getmobi database, written for SQL Server.
CREATE TABLE usuario (
    idUsuario INT PRIMARY KEY IDENTITY(1, 1),
    email VARCHAR(100),
    senha VARCHAR(100)
);

CREATE TABLE Computador (
    idComputador INT PRIMARY KEY IDENTITY(1, 1),
    fabricanteCPU VARCHAR(200),
    freqTotalCPU FLOAT,
    ramTotal FLOAT,
    armazenamentoTotal FLOAT,
    fkUsuario INT REFERENCES usuario(idUsuario)
);

CREATE TABLE usoMaquina (
    idUsoMaquina INT PRIMARY KEY IDENTITY(1, 1),
    usoRam FLOAT,
    porcentagemCPU FLOAT,
    horario VARCHAR(20),
    fkComputador INT REFERENCES Computador(idComputador)
);

CREATE TABLE Processo (
    idProcesso INT PRIMARY KEY IDENTITY(1, 1),
    PID INT,
    nomePrograma VARCHAR(200),
    usoCPU FLOAT,
    usoMemoria FLOAT,
    horario VARCHAR(20),
    fkComputador INT REFERENCES Computador(idComputador)
);

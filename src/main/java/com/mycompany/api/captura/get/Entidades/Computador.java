/*
 * Carries one Computador id, set only through its constructor.
 */
package com.mycompany.api.captura.get.Entidades;

/**
 * The Computador row that recuperaInfoComputador found for the logged-in user.
 */
public class Computador {

    private Integer idComputador;

    public Computador(Integer idComputador) {
        this.idComputador = idComputador;
    }
}

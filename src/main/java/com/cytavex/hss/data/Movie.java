package com.cytavex.hss.data;

/**
 * An entry of the HSS service catalogue.
 */
public class Movie {
}

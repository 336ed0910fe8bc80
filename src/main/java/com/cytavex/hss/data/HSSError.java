package com.cytavex.hss.data;

/**
 * Error of an HSS service call.
 */
public class HSSError {
}

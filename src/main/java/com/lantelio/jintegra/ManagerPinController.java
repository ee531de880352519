package com.lantelio.jintegra;

/**
 * Marks the receiving end of a connection that the listener accepted.
 */
interface ManagerPinController
{
}

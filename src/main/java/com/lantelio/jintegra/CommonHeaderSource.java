package com.lantelio.jintegra;

/**
 * The requester that the static fields of Rpc names to InternalInstanciator.
 */
final class CommonHeaderSource
{
}

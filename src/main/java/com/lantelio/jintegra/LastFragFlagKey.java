package com.lantelio.jintegra;

/**
 * The requester that the last-fragment flag test of RpcFrameHeader names to InternalInstanciator.
 */
final class LastFragFlagKey
{
}

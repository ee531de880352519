package com.lantelio.jintegra;

/**
 * The requester that the object-uuid flag test of RpcFrameHeader names to InternalInstanciator.
 */
final class ObjectFlagKey
{
}

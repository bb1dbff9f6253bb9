package com.pelnofen.trustfinger.sdk;

/**
 * Package-private empty class with no members.
 */
final class Holder
{
}

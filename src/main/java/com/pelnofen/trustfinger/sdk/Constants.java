/*
 * Empty package-private final class; it declares no members.
 */
package com.pelnofen.trustfinger.sdk;

final class Constants
{
}

package com.dalleria.signing;

/**
 * Session of the signing sample with a server; the sample only holds a reference.
 */
final class SessionHelper {
}

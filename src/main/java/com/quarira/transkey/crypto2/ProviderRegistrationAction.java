package com.quarira.transkey.crypto2;

import java.security.PrivilegedAction;

class ProviderRegistrationAction implements PrivilegedAction<Void> {

    /**
     * The provider whose services are registered
     */
    final TranskeyProvider provider;

    @Override
    public Void run() {
        provider.registerServices();
        return null;
    }

    /**
     * Creates a new instance of this class.
     *
     * @param provider The provider to register services on
     */
    ProviderRegistrationAction(TranskeyProvider provider) {
        this.provider = provider;
    }
}

package tv.talrotix.lib.pretendland.network_security_config;

public final class R {

    private R() {
	    // Prevents the class from being instantiated.
    }

}

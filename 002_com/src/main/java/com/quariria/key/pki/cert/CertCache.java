/*
 * Holds three X.509 certificates as PEM text constants, named for the secure element root, a
 * vehicle and a device. Each value is built only from concatenated string literals, so it is a
 * compile-time constant that Java inlines into any class that reads it. After editing one, every
 * class that reads it has to be recompiled too, or it keeps the old text.
 */
package com.quariria.key.pki.cert;

/**
 * The Struct of CertCache.
 */
public class CertCache {

    /**
     * All three constants use the same PEM layout. A BEGIN CERTIFICATE header line comes first,
     * then the Base64 body split into lines joined by "\n", then an END CERTIFICATE footer with no
     * trailing newline. Base64 and the marker lines are plain ASCII, so getBytes gives the same
     * bytes under any common default charset. Those bytes are still PEM text, not binary DER, and
     * any reader of them has to accept the text form.
     */
    public static final String SERootCert = "-----BEGIN CERTIFICATE-----" + "\n"
            + "MIIC9zCCAd+gAwIBAgIBCjANBgkqhkiG9w0BAQsFADBdMQswCQYDVQQGEwJDTjER" + "\n"
            + "MA8GA1UECAwIc2hhbmdoYWkxDzANBgNVBAoMBmluZ2VlazEPMA0GA1UECwwGaW5n" + "\n"
            + "ZWVrMRkwFwYDVQQDDBBpbmdlZWsuZGV2aWNlLmNhMB4XDTE5MTAzMTA5NDIwMloX" + "\n"
            + "DTIwMDQyODA5NDIwMlowbzELMAkGA1UEBhMCQ04xETAPBgNVBAgMCHNoYW5naGFp" + "\n"
            + "MQ8wDQYDVQQKDAZpbmdlZWsxDzANBgNVBAsMBmluZ2VlazErMCkGA1UEAwwiaW5n" + "\n"
            + "ZWVrLnNlw6MuTUlJRFVUQ0NBam1nQXdJQkFnSVVIUjBZMBMGByqGSM49AgEGCCqG" + "\n"
            + "SM49AwEHA0IABEjPYXFSQLd18GnIA4WTaQPxbbiB9M8Z90qD+iDFNri/mgBDFXjd" + "\n"
            + "KkWiiuQ0PfN5H9/1d/21JpQoHAlNc6nj4NOjezB5MAkGA1UdEwQCMAAwLAYJYIZI" + "\n"
            + "AYb4QgENBB8WHU9wZW5TU0wgR2VuZXJhdGVkIENlcnRpZmljYXRlMB0GA1UdDgQW" + "\n"
            + "BBSUYHg0RJ4MXAiGAVbFRh4FRJFgOjAfBgNVHSMEGDAWgBRw1oYkFxOH597Cr72c" + "\n"
            + "aMncrezToTANBgkqhkiG9w0BAQsFAAOCAQEAuL/vDaDuqw9KGxwi+xzErpC1AG4/" + "\n"
            + "3l6YgSxl1sZwScOfk7XNB2dhaQkgWMiKHBz74WYEztvrhluFeW15O+ju/7SvN5l1" + "\n"
            + "LqYgJZQVCOzS08iZBHOTgQEaUIe+DBifxbLQkVMnmRh/L3liVGEkVqch/y94Atgb" + "\n"
            + "eGF9T/92OeOYt52+/NFJkoaB2ZP2jnP59UC/8dLfnTsF0cxueNzccBNsxwU9KL9M" + "\n"
            + "eNO34Vz4kkDNcYKk0ICAPYsEdRWUxiOZL7bETVqib1h9ePl1EBz8L5s+dm+2xB8J" + "\n"
            + "IS18bFn8+/uV8TVEDM9/Xo8aJFz3w6oc5XMZR/hO3OF0jobLt3cGfcWBbQ==" + "\n"
            + "-----END CERTIFICATE-----";

    /**
     * Same layout as SERootCert. The last Base64 line is shorter than the full body lines before
     * it, which is normal for the final line of a PEM body. Here the newline before the footer is
     * written as a separate "\n" literal.
     */
    public static final String VehicleCert = "-----BEGIN CERTIFICATE-----" + "\n"
            + "MIIC8zCCAdugAwIBAgIBDDANBgkqhkiG9w0BAQsFADBeMQswCQYDVQQGEwJDTjER" + "\n"
            + "MA8GA1UECAwIc2hhbmdoYWkxDzANBgNVBAoMBmluZ2VlazEPMA0GA1UECwwGaW5n" + "\n"
            + "ZWVrMRowGAYDVQQDDBFpbmdlZWsudmVoaWNsZS5jYTAeFw0xOTExMDcxMTMwMzNa" + "\n"
            + "Fw0yMDA1MDUxMTMwMzNaMGoxCzAJBgNVBAYTAkNOMREwDwYDVQQIDAhzaGFuZ2hh" + "\n"
            + "aTEPMA0GA1UECgwGaW5nZWVrMQ8wDQYDVQQLDAZpbmdlZWsxJjAkBgNVBAMMHVYu" + "\n"
            + "Q0hOLldFWS5NSUlEVVQuQ0NBam1nQXdJQkFnMFkwEwYHKoZIzj0CAQYIKoZIzj0D" + "\n"
            + "AQcDQgAEms9GsEVQpwhenXm4Qnl3B3XC6LwdNkASqSpk3S4yB/4XoRZRZVcpMscu" + "\n"
            + "RN8r4H94WvJKXWQFv0b97vUY5XdBkaN7MHkwCQYDVR0TBAIwADAsBglghkgBhvhC" + "\n"
            + "AQ0EHxYdT3BlblNTTCBHZW5lcmF0ZWQgQ2VydGlmaWNhdGUwHQYDVR0OBBYEFHVC" + "\n"
            + "3KfaWRXCpdZ8Mgkko/45nCzWMB8GA1UdIwQYMBaAFHxpgB4V3LOBo820pJSsT2Tw" + "\n"
            + "GV8sMA0GCSqGSIb3DQEBCwUAA4IBAQAL8j9Q9RcqGZd2HeDLjB+8zBSuGAEdFX4L" + "\n"
            + "QXIluYovtiUcDFFfMiD9AinBvNjOwA9k3i6DDYTzlf5e6kSuPe9qCD8q19mluITv" + "\n"
            + "+yVrLaa7TV89z8FIa47oXbFHyivzrrInWRJinPsxuBxz/LgXmyrAw90MAksVOY1m" + "\n"
            + "1l2WTwvPQTz867KDlC9QKaBu1vHife5+6FAT4pPwmW2WkZNBR6W88gt6GeuxLLOa" + "\n"
            + "IspcpYnLrOP5KfwmNNb1pG/tMtR/eysLkTWT/+5oQYioHruLPCpeP6J+UWy4xA2I" + "\n"
            + "DjaljuixoTpjahDEeYxC3lKmfYOzpTPhQvlWXHA0tfPL0YLnWh56" + "\n" + "-----END CERTIFICATE-----";

    /**
     * Same layout as VehicleCert, again with a separate "\n" literal before the footer. Removing
     * that literal would put the END marker on the last body line and break the one-item-per-line
     * structure that the other constants keep.
     */
    public static final String DeviceCert = "-----BEGIN CERTIFICATE-----" + "\n"
            + "MIIC6jCCAdKgAwIBAgIBCzANBgkqhkiG9w0BAQsFADBdMQswCQYDVQQGEwJDTjER" + "\n"
            + "MA8GA1UECAwIc2hhbmdoYWkxDzANBgNVBAoMBmluZ2VlazEPMA0GA1UECwwGaW5n" + "\n"
            + "ZWVrMRkwFwYDVQQDDBBpbmdlZWsuZGV2aWNlLmNhMB4XDTE5MTAzMTA5NDYwOFoX" + "\n"
            + "DTIwMDQyODA5NDYwOFowYjELMAkGA1UEBhMCQ04xETAPBgNVBAgMCHNoYW5naGFp" + "\n"
            + "MQ8wDQYDVQQKDAZpbmdlZWsxDzANBgNVBAsMBmluZ2VlazEeMBwGA1UEAwwVRElH" + "\n"
            + "Sy5PV05SLjYzazc2Ny5Kb2huMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAECKY5" + "\n"
            + "Qlr87BpVKcc9VSCssXi99ieiI7RonjIrMH70EjtzBX+xh4xtGP8N9uWyF5U5o0IB" + "\n"
            + "NBD+yr63XFarJu5BxaN7MHkwCQYDVR0TBAIwADAsBglghkgBhvhCAQ0EHxYdT3Bl" + "\n"
            + "blNTTCBHZW5lcmF0ZWQgQ2VydGlmaWNhdGUwHQYDVR0OBBYEFEJeo5toEBJzMxKX" + "\n"
            + "Is/MjanudtZgMB8GA1UdIwQYMBaAFHDWhiQXE4fn3sKvvZxoydyt7NOhMA0GCSqG" + "\n"
            + "SIb3DQEBCwUAA4IBAQC6UVvXondfJKWo0f34aLWlKO1P7yW3HhzOSBwD1qFiKdIA" + "\n"
            + "L0fDfNnEfj0OsqRONA/QYVhMU9z/1t74wWvwMuRBfnucdM1N4Yegku3iYmuzrani" + "\n"
            + "CP7TtdrZfudRgHTSR4DWD9O1f8Ug/KyGT0WdHBFSDqPi54CP6DhPByFi0aJcPpZ8" + "\n"
            + "YFw2Y7v/h0Xv+143xZf82U78tAPOsEi95sqlePjT744ejP8EQOMpu0WDLk8dmM+b" + "\n"
            + "dWSK6Q+BdZm61poJAUViNhJere8l4lmrEmX3Dz5kJ5vmuWPij6bNTN4yR1JJ64wL" + "\n"
            + "rHDwQf5fEjO/LglBIEFTzJ0j6jAJLDKnEJkGfOYd" + "\n" + "-----END CERTIFICATE-----";

}

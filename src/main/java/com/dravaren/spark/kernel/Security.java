/*
 * Two static, device-level helpers. One builds a stable per-device identifier derived from
 * ANDROID_ID and an optional salt. The other exports the platform's default trust anchors as one
 * PEM text bundle. The private constructor keeps the class from being instantiated.
 */
package com.dravaren.spark.kernel;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class Security
{
    private static final String TAG = "Security";

    private Security() {}

    public static String getUniqueDeviceId(Context context)
    {
        // An empty salt, so the seed is ANDROID_ID followed by a lone colon.
        return getUniqueDeviceId(context, "");
    }

    /**
     * A name-based UUID of the device's ANDROID_ID and the salt: the same on every call for one
     * device and salt, and another one for another salt.
     */
    public static String getUniqueDeviceId(Context context, String salt)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes the empty string, so every such device gets the same id for a
        // given salt. The colon keeps id and salt apart, so id "ab" with salt "c" and id "a" with
        // salt "bc" give different seeds.
        String seed = (androidId == null ? "" : androidId) + ":" + salt;
        // nameUUIDFromBytes hashes the UTF-8 seed with MD5 into a version 3 UUID, so the text is
        // always the 36-character dashed form.
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * The trusted root certificates as PEM text, one block each; "" when they cannot be read.
     */
    public static String getRootCertificatesBundle()
    {
        StringBuilder bundle = new StringBuilder();
        try
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers())
            {
                if (!(manager instanceof X509TrustManager))
                    continue;

                for (X509Certificate certificate : ((X509TrustManager) manager).getAcceptedIssuers())
                {
                    // Base64.DEFAULT wraps lines and ends with a newline, so the END marker starts
                    // on its own line without an extra append.
                    bundle.append("-----BEGIN CERTIFICATE-----\n")
                            .append(Base64.encodeToString(certificate.getEncoded(), Base64.DEFAULT))
                            .append("-----END CERTIFICATE-----\n");
                }
            }
        }
        catch (Exception e)
        {
            // Certificates appended before the failure stay in the builder, so the result can be
            // partial rather than empty.
            Log.e(TAG, "Cannot read the trusted root certificates", e);
        }

        return bundle.toString();
    }
}

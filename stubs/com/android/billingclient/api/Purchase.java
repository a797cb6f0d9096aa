// Stand-in for the Play Billing library's Purchase: an owned product, as JSON (productId, purchaseToken) with a signature over it.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Purchase
{
    final String productType;
    boolean acknowledged;
    private final String m_ProductId;
    private final String m_PurchaseToken;
    private final String m_OriginalJson;
    private final String m_Signature;

    Purchase(String productId, String productType, String purchaseToken)
    {
        this.productType = productType;
        m_ProductId = productId;
        m_PurchaseToken = purchaseToken;
        // This JSON holds only these two fields and the signature is a plain digest, but the
        // library's JSON also carries fields such as packageName, purchaseTime and purchaseState,
        // and its signature is the store's RSA signature.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("productId", productId);
        fields.put("purchaseToken", purchaseToken);
        m_OriginalJson = new JSONObject(fields).toString();
        m_Signature = sign(m_OriginalJson);
    }

    /**
     * Base64 of the SHA-256 digest of the JSON; no key is involved, nothing checks it.
     */
    private static String sign(String data)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public List<String> getProducts()
    {
        return Collections.singletonList(m_ProductId);
    }

    public String getPurchaseToken()
    {
        return m_PurchaseToken;
    }

    public String getOriginalJson()
    {
        return m_OriginalJson;
    }

    public String getSignature()
    {
        return m_Signature;
    }
}

// Stand-in for AppLovin MAX's MaxReward: the reward a rewarded ad grants (label and amount).
package com.applovin.mediation;

public class MaxReward
{
    private final String m_Label;
    private final int m_Amount;

    public MaxReward(String label, int amount)
    {
        m_Label = label;
        m_Amount = amount;
    }

    public String getLabel()
    {
        return m_Label;
    }

    public int getAmount()
    {
        return m_Amount;
    }
}

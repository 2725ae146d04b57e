/*
 * Checked exception carrying only a fixed message that SHealth needs an upgrade.
 */
package com.valrato.water.alarm.connections.samsunghealth;

public class NeedUpgradeException extends Exception
{
    public NeedUpgradeException()
    {
        super("SHealth should be upgraded");
    }
}

// Stand-in for net.milkbowl.vault.economy.EconomyResponse (Vault API): the outcome of a deposit or withdrawal.
package net.milkbowl.vault.economy;

public class EconomyResponse {
    public final double amount;
    public final double balance;
    public final boolean success;
    public final String errorMessage;

    /**
     * Takes a boolean where Vault's constructor takes a ResponseType.
     */
    public EconomyResponse(double amount, double balance, boolean success, String errorMessage) {
        this.amount = amount;
        this.balance = balance;
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() { return success; }
}

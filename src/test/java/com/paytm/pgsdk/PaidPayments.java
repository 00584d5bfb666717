package com.paytm.pgsdk;

/** Test-side switch of the Paytm stand-in: makes it answer paid. Only the paid-path test uses it. */
public final class PaidPayments {
    private PaidPayments() {
    }

    public static void set(boolean paid) {
        PaytmPGService.paid = paid;
    }
}

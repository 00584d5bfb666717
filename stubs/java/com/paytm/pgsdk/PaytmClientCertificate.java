// Stand-in for the Paytm PG SDK (not served here): the optional client certificate of
// PaytmPGService.initialize. The app passes none (null).
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}

package com.ixvetor.callernameannouncer.ads;

public class AdsApi {

    // The ad server: the stand-in of stubs/adserver on this machine
    public static String Api_server = "http://localhost/ads.php";
    public static String Api_server_clicks = "http://localhost/clicks.php";
}

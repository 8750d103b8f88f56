package obtator.feature.welcome.ads;

/**
 * The status code of an ad service reply and its body (empty unless the status is 200).
 */
class AdResponse {

    private final String body;
    private final int statusCode;

    AdResponse(final String body, final int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }

    String getBody() {
        return body;
    }

    int getStatusCode() {
        return statusCode;
    }
}

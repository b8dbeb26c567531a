package pl.zenvavo.rewards;

/** Rezultat zapytania o nagrodę. */
public record ClaimResult(Status status, int httpStatus, String detail, String serverSlug) {

    public enum Status {
        /** Polubienie znalezione – nagroda do wydania. */
        CLAIMED,
        /** Brak polubienia dla tego IP. */
        NO_VOTE,
        /** Nagroda z tego polubienia została już odebrana. */
        ALREADY_CLAIMED,
        /** zenvavo.pl nie zna tego adresu – zły wpis w server-address. */
        UNKNOWN_SERVER,
        /** Błąd kontaktu z API. */
        ERROR
    }

    /**
     * Leaves serverSlug null. rememberServerSlug ignores null, so the slug remembered from an
     * earlier response is kept.
     */
    public ClaimResult(Status status, int httpStatus, String detail) {
        this(status, httpStatus, detail, null);
    }

    /**
     * RewardCommand passes 0 as httpStatus when the request failed with an exception and there is
     * no HTTP response.
     */
    public static ClaimResult error(int httpStatus, String detail) {
        return new ClaimResult(Status.ERROR, httpStatus, detail);
    }
}

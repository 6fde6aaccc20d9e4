/*
 * Maps a Samsung model name to a series letter and groups the series by connection type. H and J
 * need pairing, A through F are legacy, and every other known series counts as Tizen. Each String
 * overload parses the model name and then delegates to its enum overload.
 */
package com.connectsdk.service.samsung;

public enum SamsungDeviceSeries {
    UNKNOWN_SERIES,
    A_SERIES,
    B_SERIES,
    C_SERIES,
    D_SERIES,
    E_SERIES,
    F_SERIES,
    H_SERIES,
    J_SERIES,
    K_SERIES,
    M_SERIES,
    N_SERIES,
    Q_SERIES,
    R_SERIES,
    S_SERIES;

    public static SamsungDeviceSeries series(String modelName) {

        SamsungDeviceSeries deviceSeries = UNKNOWN_SERIES;

        // Example: "UN55H6350" has no hyphens, drops its first two characters to "55H6350", loses
        // its digits to "H", and maps to H_SERIES; "UE-40F6400" likewise gives F_SERIES.
        modelName = modelName.replaceAll("-", "");
        String series = modelName.substring(2);
        series = series.replaceAll("[0-9]", "");
        // Throws if the name is null, if it is shorter than two characters at the substring above,
        // or, here, if no non-digit character remains.
        series = series.substring(0, 1);

        // Matching ignores case; any other letter, such as G or L, leaves UNKNOWN_SERIES.
        if (series.equalsIgnoreCase("a"))
            deviceSeries = A_SERIES;
        else if (series.equalsIgnoreCase("b"))
            deviceSeries = B_SERIES;
        else if (series.equalsIgnoreCase("c"))
            deviceSeries = C_SERIES;
        else if (series.equalsIgnoreCase("d"))
            deviceSeries = D_SERIES;
        else if (series.equalsIgnoreCase("e"))
            deviceSeries = E_SERIES;
        else if (series.equalsIgnoreCase("f"))
            deviceSeries = F_SERIES;
        else if (series.equalsIgnoreCase("h"))
            deviceSeries = H_SERIES;
        else if (series.equalsIgnoreCase("j"))
            deviceSeries = J_SERIES;
        else if (series.equalsIgnoreCase("k"))
            deviceSeries = K_SERIES;
        else if (series.equalsIgnoreCase("m"))
            deviceSeries = M_SERIES;
        else if (series.equalsIgnoreCase("n"))
            deviceSeries = N_SERIES;
        else if (series.equalsIgnoreCase("q"))
            deviceSeries = Q_SERIES;
        else if (series.equalsIgnoreCase("r"))
            deviceSeries = R_SERIES;
        else if (series.equalsIgnoreCase("s"))
            deviceSeries = S_SERIES;

        return deviceSeries;
    }

    public static Boolean requiresPairing(String modelName) {
        SamsungDeviceSeries series = series(modelName);

        return requiresPairing(series);
    }

    public static Boolean requiresPairing(SamsungDeviceSeries series) {
        return (series == H_SERIES || series == J_SERIES);
    }

    public static Boolean isLegacy(String modelName) {
        SamsungDeviceSeries series = series(modelName);

        return isLegacy(series);
    }

    public static Boolean isLegacy(SamsungDeviceSeries series) {
        return (series == A_SERIES ||
                series == B_SERIES ||
                series == C_SERIES ||
                series == D_SERIES ||
                series == E_SERIES ||
                series == F_SERIES);
    }

    public static Boolean isTizen(String modelName) {
        SamsungDeviceSeries series = series(modelName);

        return isTizen(series);
    }

    public static Boolean isTizen(SamsungDeviceSeries series) {

        // Excluding UNKNOWN_SERIES leaves exactly K, M, N, Q, R and S as Tizen.
        return (!requiresPairing(series) && !isLegacy(series) && series != UNKNOWN_SERIES);
    }
}

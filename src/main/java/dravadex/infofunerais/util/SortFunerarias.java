package dravadex.infofunerais.util;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import dravadex.infofunerais.model.Funeraria;

import java.util.Comparator;

/**
 * Orders funeral homes by distance from the given position, nearest first. Homes whose latitude
 * or longitude is "" or "0" have no position and go last.
 */
public class SortFunerarias implements Comparator<Funeraria> {

    private LatLng current;

    public SortFunerarias(LatLng current) {
        this.current = current;
    }

    @Override
    public int compare(Funeraria f1, Funeraria f2) {
        boolean temPosicao1 = temPosicao(f1);
        boolean temPosicao2 = temPosicao(f2);

        if (!temPosicao1 || !temPosicao2) {
            return Boolean.compare(temPosicao2, temPosicao1);
        }

        return Float.compare(distancia(f1), distancia(f2));
    }

    private boolean temPosicao(Funeraria f) {
        return !f.getLatitude().isEmpty() && !f.getLatitude().equals("0") && !f.getLongitude().isEmpty() && !f.getLongitude().equals("0");
    }

    // In metres
    private float distancia(Funeraria f) {
        float[] results = new float[1];
        Location.distanceBetween(current.latitude, current.longitude, Double.parseDouble(f.getLatitude()), Double.parseDouble(f.getLongitude()), results);
        return results[0];
    }
}

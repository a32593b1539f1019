/*
 * A bean for one funeral home address, with every value kept as text and set through plain setters
 * that check nothing. SortFunerarias calls isEmpty and equals on the latitude and longitude, then
 * Double.parseDouble. So any home it sorts needs both set: to "" or "0" for no position, or to a
 * numeric string. A null or non-numeric value makes the comparison throw.
 */
package dravadex.infofunerais.model;

/**
 * Holds one funeral home address. Coordinates and the distance are Strings; "0" or "" means none.
 */
public class Funeraria {

    private String nome;
    private String endereco;
    private String imagem;
    private String coduser;
    /**
     * Decimal degrees as text; "" or "0" marks a home without a position, and it then sorts after
     * those that have one.
     */
    private String latitude;
    private String longitude;
    /**
     * Stored as given; nothing here computes it from the coordinates.
     */
    private String distance;
    private String sede;
    private String idmoradasecundaria;
    private String telefoneapp;

    /**
     * Every field stays null until it is set.
     */
    public Funeraria() {

    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public String getCoduser() {
        return coduser;
    }

    public void setCoduser(String coduser) {
        this.coduser = coduser;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getSede() {
        return sede;
    }

    public void setSede(String sede) {
        this.sede = sede;
    }

    public String getIdmoradasecundaria() {
        return idmoradasecundaria;
    }

    public void setIdmoradasecundaria(String idmoradasecundaria) {
        this.idmoradasecundaria = idmoradasecundaria;
    }

    public String getTelefoneapp() {
        return telefoneapp;
    }

    public void setTelefoneapp(String telefoneapp) {
        this.telefoneapp = telefoneapp;
    }

}

/*
 * A mutable holder for one ceremony record with eleven text fields. They are filled all at once by
 * the full constructor, or one by one through setters after the empty constructor, and read back
 * through matching getters. No field is parsed or checked, so dates, hours and the frequency stay
 * exactly as the caller passes them.
 */
package dravadex.infofunerais.model;

public class Cerimonia {

    private String titulo;
    private String local;
    private String paroquia;
    private String localidade;
    private String texto;
    private String periocidade;
    private String datainicio;
    private String horainicio;
    private String horafim;
    private String endereco;
    private String linkfacebook;

    /**
     * Leaves every field null until a setter runs, so a getter called before its setter returns
     * null.
     */
    public Cerimonia()
    {

    }

    /**
     * All eleven parameters are String, so swapping two arguments still compiles and silently
     * stores each value in the wrong field; callers must keep this exact order.
     */
    public Cerimonia(String titulo, String local, String paroquia, String localidade, String texto, String periocidade, String datainicio, String horainicio, String horafim, String endereco, String linkfacebook)
    {
        this.titulo=    titulo;
        this.local=     local;
        this.paroquia=  paroquia;
        this.localidade=localidade;
        this.texto=     texto;
        this.periocidade=periocidade;
        this.datainicio=datainicio;
        this.horainicio=horainicio;
        this.horafim=   horafim;
        this.endereco=  endereco;
        this.linkfacebook=linkfacebook;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo=titulo;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local=local;
    }

    public String getParoquia() {
        return paroquia;
    }

    public void setParoquia(String paroquia) {
        this.paroquia=paroquia;
    }

    public String getLocalidade() {
        return localidade;
    }

    public void setLocalidade(String localidade) {
        this.localidade=localidade;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto=texto;
    }

    public String getPeriocidade() {
        return periocidade;
    }

    public void setPeriocidade(String periocidade) {
        this.periocidade=periocidade;
    }

    /**
     * The start date is plain text with no format enforced, so any comparison or sorting must
     * parse it first.
     */
    public String getDatainicio() {
        return datainicio;
    }

    public void setDatainicio(String datainicio) {
        this.datainicio=datainicio;
    }

    /**
     * The start and end hours are separate strings, and nothing checks that the end comes after
     * the start.
     */
    public String getHorainicio() {
        return horainicio;
    }

    public void setHorainicio(String horainicio) {
        this.horainicio=horainicio;
    }

    public String getHorafim() {
        return horafim;
    }

    public void setHorafim(String horafim) {
        this.horafim=horafim;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco=endereco;
    }

    /**
     * The link is stored as given, with no check that it is a valid address.
     */
    public String getLinkfacebook() {
        return linkfacebook;
    }

    public void setLinkfacebook(String linkfacebook) {
        this.linkfacebook=linkfacebook;
    }

}

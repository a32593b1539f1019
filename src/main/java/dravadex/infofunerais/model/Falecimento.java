/*
 * A mutable holder for one death notice: its code, the name, the date of death, an image
 * reference, a full and a short address, the funeral home name, and two coordinate pairs, one for
 * the wake and one for the funeral. It is built either through the full constructor or through the
 * empty constructor plus setters, and every value is kept as a String. Callers must therefore
 * parse the dates and coordinates themselves before any numeric or date use.
 */
package dravadex.infofunerais.model;

public class Falecimento {

    private String codfalecimento;
    private String nome;
    private String dataobito;
    private String imagem;
    private String endereco;
    private String nomefuneraria;
    private String latitudevelorio;
    private String longitudevelorio;
    private String latitudefuneral;
    private String longitudefuneral;
    private String enderecocurto;


    /**
     * All fields stay null until they are set.
     */
    public Falecimento() {

    }

    /**
     * The parameters follow the field order, with the short address last. Because they are all
     * String, a misordered call still compiles; for example, swapping the wake latitude and
     * longitude puts the marker in the wrong place.
     */
    public Falecimento(String codfalecimento, String nome, String dataobito, String imagem, String endereco, String nomefuneraria, String latitudevelorio, String longitudevelorio, String latitudefuneral, String longitudefuneral, String enderecocurto) {
        this.codfalecimento= codfalecimento;
        this.nome = nome;
        this.dataobito=dataobito;
        this.imagem=imagem;
        this.endereco=endereco;
        this.nomefuneraria= nomefuneraria;
        this.latitudevelorio= latitudevelorio;
        this.longitudevelorio= longitudevelorio;
        this.latitudefuneral= latitudefuneral;
        this.longitudefuneral= longitudefuneral;
        this.enderecocurto=enderecocurto;

    }

    public String getCodfalecimento() {
        return codfalecimento;
    }

    public void setCodfalecimento(String codfalecimento) {
                   this.codfalecimento= codfalecimento;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome=nome;
    }

    public String getDataobito() {
        return dataobito;
    }

    public void setDataobito(String dataobito) {
        this.dataobito = dataobito;
    }

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem=imagem;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco=endereco;
    }

    public String getEnderecocurto() { return enderecocurto; }

    public void setEnderecocurto(String enderecocurto) { this.enderecocurto=enderecocurto; }

    /**
     * These accessors are spelled NomeFuneraria while the field is nomefuneraria, so tools that
     * derive property names from accessor names will see a different name than the field's.
     */
    public String getNomeFuneraria() {
        return nomefuneraria;
    }

    public void setNomeFuneraria(String nomeFuneraria) {
        this.nomefuneraria= nomeFuneraria;
    }

    /**
     * The latitude and longitude are kept as text, and no range or number format is checked, so a
     * value such as an empty string reaches the caller unchanged.
     */
    public String getLatitudevelorio() {
        return latitudevelorio;
    }

    public void setLatitudevelorio(String latitudevelorio) {
        this.latitudevelorio= latitudevelorio;
    }

    public String getLongitudevelorio() {
        return longitudevelorio;
    }

    public void setLongitudevelorio(String longitudevelorio) {
        this.longitudevelorio= longitudevelorio;
    }

    public String getLatitudefuneral() {
        return latitudefuneral;
    }

    public void setLatitudefuneral(String latitudefuneral) {
        this.latitudefuneral= latitudefuneral;
    }

    /**
     * The funeral coordinates are independent of the wake coordinates, and either pair may be null
     * if it is never set.
     */
    public String getLongitudefuneral() {
        return longitudefuneral;
    }

    public void setLongitudefuneral(String longitudefuneral) {
        this.longitudefuneral= longitudefuneral;
    }

}

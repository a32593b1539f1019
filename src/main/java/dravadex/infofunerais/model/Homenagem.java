package dravadex.infofunerais.model;

/**
 * Holds one tribute (a candle or a flower) left on a death notice. tipo is "1" for a candle and
 * "2" for a flower.
 */
public class Homenagem {

    private String nome;
    private String email;
    private String linkfb;
    private String tipo;

    /**
     * Every field stays null until it is set.
     */
    public Homenagem() {

    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLinkfb(String linkfb) {
        this.linkfb = linkfb;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

}

/*
 * A mutable holder: the no-argument constructor builds an empty instance, which is then filled
 * field by field through its setters.
 */
package dravadex.infofunerais.model;

/**
 * Holds one condolence message left on a death notice.
 */
public class Condolencia {

    /**
     * Each field stays null until its setter runs, so getNome and getMensagem can return null.
     */
    private String nome;
    private String email;
    private String mensagem;

    public Condolencia() {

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

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

}

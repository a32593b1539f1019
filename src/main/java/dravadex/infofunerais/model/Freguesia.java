/*
 * A mutable holder for one parish entry. It has a numeric id, the display names of the parish, its
 * municipality and its district, and their codes stored as strings. The district, municipality and
 * parish accessors read and write the full-name fields. toString returns the combined full name.
 */
package dravadex.infofunerais.model;

public class Freguesia {

    private long id;
    private String fullname;
    private String fulldistrito;
    private String fullconcelho;
    private String fullfreguesia;
    private String iddistrito;
    private String idconcelho;
    private String idfreguesia;

    /**
     * id is a primitive long, so an unset entry reads as 0, not null.
     */
    public long getId() { return id; }

    public void setId(long id) {  this.id = id; }


    public String getFullname() { return fullname; }

    /**
     * Although the parameter is called freguesia, this writes fullname, the value toString
     * returns.
     */
    public void setFullname(String freguesia) {  this.fullname = freguesia; }

    public String getDistrito() { return fulldistrito; }

    public void setDistrito(String distrito) {  this.fulldistrito = distrito; }

    public String getConcelho() { return fullconcelho; }

    public void setConcelho(String concelho) {  this.fullconcelho = concelho; }

    public String getFreguesia() { return fullfreguesia; }

    public void setFreguesia(String freguesia) {  this.fullfreguesia = freguesia; }


    public String getIddistrito() { return iddistrito; }

    public void setIddistrito(String iddistrito) {  this.iddistrito = iddistrito; }

    public String getIdconcelho() { return idconcelho; }

    public void setIdconcelho(String idconcelho) {  this.idconcelho = idconcelho; }

    public String getIdfreguesia() { return idfreguesia; }

    public void setIdfreguesia(String idfreguesia) {  this.idfreguesia = idfreguesia; }



    /**
     * Anything that turns the object into text through toString shows fullname, and this returns
     * null if fullname was never set.
     */
    @Override
    public String toString() {
        return fullname;
    }
}

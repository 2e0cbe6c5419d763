/*
 * A modal dialog asks whether to overwrite a file that already exists. Each button hides the
 * dialog after setting opcio from its label. The owner reads that choice with getOpcio once show
 * returns.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;

class Aire3DialegConfirmar extends Dialog {

    Button acceptButton,cancelButton;
    Label  messageLabel;
    boolean opcio  = false;
    
    Aire3DialegConfirmar(Frame owner) {
	super(owner,"Confirmar",true);
	setLayout(new GridLayout(0,1,10,10));
	acceptButton = new Button("D'acord");
	cancelButton = new Button("Cancel.lar");
	messageLabel = new Label("  El fitxer ja existeix. Sobreescriure?");
	add(messageLabel);
	add(acceptButton);
	add(cancelButton);
	pack();
    }

    public boolean action(Event e, Object arg) {
        if (e.target instanceof Button)
            return accioBoto((String)arg);
        return true;
    }

   /**
    * The label must match a button caption exactly. Any other string leaves opcio unchanged and
    * the dialog open.
    */
   public boolean accioBoto(String s) {
	if (s.equals("D'acord")){
	    opcio = true;
	    this.hide();
	}
	if (s.equals("Cancel.lar")){
	    opcio = false;
	    this.hide();
	}
    return true;
    }

    public boolean getOpcio(){
	return opcio;
    }
}

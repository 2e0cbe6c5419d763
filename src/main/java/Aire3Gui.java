/*
 * The main window reads five parameters from text fields and builds an Aire3Calculs grid when
 * Calcular is pressed. With plot set, it also prints that grid to standard output as a gnuplot
 * splot block. Guardar then asks for a file and confirms any overwrite through the modal dialog.
 * It writes the grid one row at a time with a blank line after each row, wrapped in gnuplot EPS
 * terminal commands when eps is set. The fields calcul, malla and nom carry state from calcular
 * and the file dialog into guardar. init must run before show, because it creates every widget the
 * handlers touch.
 */
import java.awt.Button;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class Aire3Gui  extends Frame {
    TextField mallaTF,separationTF,heightTF,windSpeedTF,sourceTF; 
    Button calcularButton,guardarButton,sortirButton;
    Label mallaLabel, separationLabel,windSpeedLabel,heightLabel,sourceLabel,messageLabel;
    Aire3Calculs calcul = null;
    String nom="sensenom.dat";
    boolean plot = false;
    boolean eps = false;
    int malla=20;
    /**
     * These defaults fill the fields in init, and each calcular replaces them with the values it
     * parsed.
     */
    float separation=1000,height=100,windSpeed=1,source=10;
    
    
    Aire3Gui(String s) {
	super(s);
    } 
    
    public void init() {
	setLayout(new GridLayout(0,2,10,10));
	mallaTF      = new TextField(Integer.toString(malla));
	separationTF = new TextField(Float.toString(separation));
	heightTF       = new TextField(Float.toString(height));
	windSpeedTF  = new TextField(Float.toString(windSpeed));
	sourceTF  = new TextField(Float.toString(source));
	
	calcularButton  = new Button("Calcular");
	guardarButton   = new Button("Guardar");
	sortirButton    = new Button("Sortir");
	
	mallaLabel       = new Label("Punts de la malla");
	separationLabel  = new Label("Separacio de la malla (m)");
	heightLabel        = new Label("Alc,ada de la xemeneia (m)");
	windSpeedLabel   = new Label("Velocitat del vent (m/s)");
	sourceLabel   = new Label("Intensitat de la font (kg/s)");
	messageLabel      = new Label("");
	
	add(mallaLabel);add(mallaTF);
	add(separationLabel);add(separationTF);
	add(heightLabel);add(heightTF);
	add(windSpeedLabel);add(windSpeedTF);
	add(sourceLabel);add(sourceTF);
	add(calcularButton);add(guardarButton);add(sortirButton);
	add(messageLabel);
	
	pack();
	// guardar reads calcul, which stays null until the first Calcular, so saving starts disabled.
	guardarButton.disable();
	
    }
    
    /**
     * Buttons are told apart by their label, which arrives as arg. Enter in a text field reaches
     * accioCamp, which does nothing with it.
     */
    public boolean action(Event e, Object arg) {
        if (e.target instanceof Button) {
            return accioBoto((String)arg);
           
        } else if (e.target instanceof TextField)
	    return accioCamp((TextField)e.target);
        return true;
    }

    public boolean accioBoto(String s) {
	if (s.equals("Calcular")) {
	    calcular();
	
	} if (s.equals("Guardar")) {
	    guardar();
	}
	if (s.equals("Sortir")) {
	    System.exit(0);
	}
        return true;
    }

    public boolean accioCamp(TextField tf) {
        return true;
    }
    public void calcular()
    {
	// Text that is not numeric throws NumberFormatException before any assignment, so the previous
	// calcul and malla are kept.
	Float sep= Float.valueOf(separationTF.getText());
	Float alt= Float.valueOf(heightTF.getText());
	Float wind= Float.valueOf(windSpeedTF.getText());
	Float sor= Float.valueOf(sourceTF.getText());
	
	int M= Integer.parseInt(mallaTF.getText());

	
	separation = sep.floatValue();
	height = alt.floatValue();
	windSpeed = wind.floatValue();
	source = sor.floatValue();
	
	calcul = new Aire3Calculs(M,separation,height,windSpeed,source);
	// malla is set only after the grid exists, so guardar loops over the same size as
	// calcul.solution.
	malla= M;
	
	// Each row of malla values ends with an empty line, and "e" closes the inline data. With malla
	// 20 that is 400 values in 20 blocks.
	if (plot) {
	    System.out.println("splot '-' with lines");
	    for(int i=0;i<malla;i++){
		for(int j=0;j<malla;j++){
		System.out.println(Double.toString(calcul.solution[i][j]));
		}
		System.out.println("");
	    }
	    System.out.println("e");
	}

	guardarButton.enable();
    }

    public void guardar()
    {
	messageLabel.setText("");
	try {	

	    File fitxer = demanarFitxer();
	    // A null result means the file dialog was cancelled, and nothing is written.
	    if (fitxer == null) return;
	    boolean opcio= true;
	    if (fitxer.exists()) {
		opcio = demanarConfirmacio();
	    }
	    
	    // Declining the overwrite leaves the existing file untouched.
	    if (!opcio) {
	    }
	    else {
		// try-with-resources closes the writer even when a write fails, and the IOException then
		// sets the error label.
		try (FileWriter fileFitxer = new FileWriter(fitxer)) {

		
		if (eps) {
		    fileFitxer.write("set terminal postscript eps color \n");
		    // nom holds the name last chosen in the file dialog, so a file named sensenom.dat
		    // gives the output sensenom.dat.eps.
		    fileFitxer.write("set output '" + nom + ".eps' \n");
		    fileFitxer.write("splot '-' with lines \n");
		}
		
		for(int i=0;i<malla;i++){
		    for(int j=0;j<malla;j++){
			fileFitxer.write(Double.toString(calcul.solution[i][j])+ "\n");
		    }
		    fileFitxer.write("\n");
		}
	
		if (eps) {
		    fileFitxer.write("e \n");
		}
		
		}
	    }
	    
	}
	catch (IOException e) {
	    messageLabel.setText("No s'ha pogut guardar");
	}
    }
    
    public boolean demanarConfirmacio() {
	Aire3DialegConfirmar confirmar = new Aire3DialegConfirmar(this);
	// The dialog is modal, so show blocks until a button is pressed. dispose does not reset opcio,
	// which can still be read afterwards.
	confirmar.show();
	confirmar.dispose();
	return confirmar.getOpcio();
    }
    
    public File demanarFitxer() {
	File fitxer = null;
	try {
	    FileDialog finestra = new FileDialog(this,"Guardar", FileDialog.SAVE);
	    finestra.setFile(nom);
	    finestra.show();
	    nom = finestra.getFile();
	    String directori = finestra.getDirectory();
	    // On cancel, getFile returns null, and this constructor then throws NullPointerException.
	    // The catch turns that into a null return.
	    fitxer   = new File(directori, nom);
	    return fitxer;
	}
	catch (NullPointerException e) { 
	}
	// Diàleg cancel·lat: es recupera el nom per defecte
	nom = "sensenom.dat";
	return fitxer;
    }

    public boolean handleEvent(Event evt) {
	switch (evt.id) {
	// Closing the window ends the program without asking to save.
	case Event.WINDOW_DESTROY :
	    System.exit(0);
	    break;
	}
	return super.handleEvent(evt);
    }

    // Once a listener is added (as the input method does for a focused TextField), AWT no longer
    // converts the close request into WINDOW_DESTROY, so it is handed on here.
    protected void processWindowEvent(WindowEvent e) {
	super.processWindowEvent(e);
	if (e.getID() == WindowEvent.WINDOW_CLOSING)
	    handleEvent(new Event(this, Event.WINDOW_DESTROY, null));
    }
}

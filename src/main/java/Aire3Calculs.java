public class  Aire3Calculs  {
    //attributes
    double separation;
    double height;
    double windSpeed;
    double source;
    double solution[][];
    int malla;
    

    //mètodes
    Aire3Calculs(int Malla,float separation,float height ,float windSpeed,float source) {

        this.malla= Malla;       
        this.separation= separation;
        this.height       = height;
        this.windSpeed  = windSpeed;
        this.source  = source;
        // Rows follow y (crosswind), columns follow x (downwind); a negative malla throws.
        this.solution  = new double[this.malla][this.malla];
    // I = source          :Intensitat de la font
    // L = separation      :Separació dels punts de malla 
    // H = height          :Alçada de la xemeneia
    // W = windSpeed       :Velocitat del vent
    // n = malla           :Nombre de punts seguint els costats de la malla 
    
       for(int i=0;i<this.malla;i++){
            for(int j=0;j<this.malla;j++){
                // Offset by one so x is never zero; at x=0 both sigmas vanish and a, b divide by
                // zero.
                double x = j+1; 
                double y = i+1; 
                x=x*this.separation;
                y=y*this.separation;
                //ESQUEMA GAUSSIÀ  
                double sigmay = 100*java.lang.Math.pow((x*0.001),0.9);
                double sigmaz = 60*java.lang.Math.pow((x*0.001),0.9);  
                double a = 2*java.lang.Math.exp(-this.height*this.height/sigmaz/sigmaz/2)*java.lang.Math.exp(-y*y/sigmay/sigmay/2);       
                double b = this.source/2/3.14/this.windSpeed/sigmay/sigmaz;                 
                double Aire = a*b;
                // Factor d'escala del resultat
                Aire = Aire*1000000000;
                this.solution[i][j] = Aire;
            }
       } 
    }
}

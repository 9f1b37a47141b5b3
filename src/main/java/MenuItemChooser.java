import Velbevik.ElGamal.ElGamalBallot;

import Election.Election_2;
import Election.VoteDefinition;

import Signatures.Ballot;

import LordeLin.Cyphers;
import LordeLin.usingXML;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class MenuItemChooser extends JPanel
		implements ActionListener{
    
    public static String pubKeyPath=null;
    
    public String server;

	Election_2 election;
	

	Integer[] candidates=null;
	Integer[] votes=null;
        
	int currCandidate=0;

	JLabel candidateName=null;
	JLabel candidateDescription=null;
        JComboBox vte=null;
	JLabel totalLbl=null;
        
        JButton next=null;
        JButton prev=null;
        JButton vote=null;
        JButton blank=null;
        
        
	public MenuItemChooser(URI config,URI claus,String server){
            System.out.println("Hola desde la constructora");
            pubKeyPath=claus.toString();
            this.server=server;
		election=new Election_2(config.toString());

		candidates=election.getCandidatesId().toArray(new Integer[0]);
		votes=election.getCandidatesId().toArray(new Integer[0]);
		for(int i=0;i<election.getCandidateNumber();i++)
			votes[i]=0;

                if(election.inProgress()){
                    initGUI();
                }else{
                    JLabel lbl=new JLabel("Elecció Tancada");
                    this.add(lbl);
                }
	}

	private void initGUI()
	{

		JPanel itemDetailsPanel = new JPanel();
		itemDetailsPanel.setLayout(new GridLayout(4, 2));
		itemDetailsPanel.setBackground(Color.WHITE);

                
               


		JLabel lbl = new JLabel(election.getDescription());
		itemDetailsPanel.add(lbl);

		lbl = new JLabel("");
		itemDetailsPanel.add(lbl);

		lbl = new JLabel("Nom: ");
		itemDetailsPanel.add(lbl);

		candidateName = new JLabel("");
		itemDetailsPanel.add(candidateName);

		lbl = new JLabel("Descripció: ");
		itemDetailsPanel.add(lbl);

		candidateDescription = new JLabel("");
		itemDetailsPanel.add(candidateDescription);

		lbl = new JLabel("Vot: ");
		itemDetailsPanel.add(lbl);
                
                vte=new JComboBox();
                vte.addActionListener(this);
		
		itemDetailsPanel.add(vte);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(Color.WHITE);
                
		prev=new JButton("Anterior");
                prev.addActionListener(this);
		buttonPanel.add(prev);
                
                next=new JButton("Següent");
                next.addActionListener(this);
                buttonPanel.add(next);
                
                vote=new JButton("Votar");
                vote.addActionListener(this);
                buttonPanel.add(vote);
                
                if(election.blankVotesAllowed()){
                    blank=new JButton("Votar en blanc");
                    blank.addActionListener(this);
                    buttonPanel.add(blank);
                    
                }

		totalLbl = new JLabel("");
		buttonPanel.add(totalLbl);

		BorderLayout bl = new BorderLayout();
		bl.setHgap(30);
		bl.setVgap(20);
		this.setLayout(bl);
		this.setBackground(Color.WHITE);
		this.add(itemDetailsPanel, BorderLayout.WEST);
		this.add(buttonPanel, BorderLayout.SOUTH);
		TitledBorder title = BorderFactory.createTitledBorder(election.getName());
		this.setBorder(title);

		loadMenuItem();
	}

	



	private void loadMenuItem()
	{
	
            
            candidateName.setText(election.getCandidateById(candidates[currCandidate]).getName());
            candidateDescription.setText(election.getCandidateById(candidates[currCandidate]).getDescription());
            DefaultComboBoxModel dcb=new DefaultComboBoxModel(election.getVotesId().toArray());
            dcb.setSelectedItem(votes[currCandidate]);
            vte.setModel(dcb);
            
		
            
	}
        
        public void actionPerformed(ActionEvent e){
            if(e.getSource()==prev){
                showPrevCandidate();
            }else if(e.getSource()==next){
                showNextCandidate();
            }else if(e.getSource()==vote){
                placeResult();
            }else if(e.getSource()==blank){
                blankVote();
            }else if(e.getSource()==vte){
                updateVote();
            }
        }
        
        
	private void showPrevCandidate()
	{
            if(currCandidate>0)
            	currCandidate--;
            loadMenuItem();
	}
	
	private void showNextCandidate()
	{
            if(currCandidate<election.getCandidateNumber()-1)
		currCandidate++;
            loadMenuItem();
	}
        
        private void placeResult()
	{
            //Calculem la part alta
            //b és (maxvoteid+2); el vot del candidat i (més 1) es multiplica per b a la i
           
            BigInteger total=BigInteger.ZERO;
            int voted=0;
            BigInteger b=election.getMaxVoteIdBI().add(BigInteger.valueOf(2));
            System.out.println("b al applet="+b);
            System.out.println("num max candidats"+election.getMaxCandidateId());
            for(int i=0;i<=election.getMaxCandidateId();i++){
                System.out.println("total="+total);
                total=total.add((BigInteger.valueOf(votes[i]+1)).multiply(b.pow(i)));
                if(votes[i]!=0)
                    voted++;
            }
            
            System.out.println("Hem fet "+voted+" vots i el mínim és "+election.getMinVotes());
            
            //el mínim de cada tipus de vot es compta sobre tota la papereta
            boolean minimsOk=true;
            for(Integer vid: election.getVotesId()){
                int numOfVotes=0;
                for(Integer v: votes)
                    if(v.equals(vid))
                        numOfVotes++;
                if(numOfVotes<election.getVoteById(vid).getMinVotes())
                    minimsOk=false;
            }
            
            if(minimsOk && voted>=election.getMinVotes() &&
                voted<=election.getMaxVotes()){
                total=total.add(BigInteger.ONE);
                
                voteDone(total);
            }
            else
            {
                totalLbl.setFont(new Font("Serif", Font.BOLD, 14));
                totalLbl.setForeground(Color.RED.darker());
                totalLbl.setText("Nombre incorrecte de vots!");
            }
	}
        
        private void blankVote(){
            voteDone(BigInteger.ONE);
        }
        
        private void sendToServer(Ballot b) throws IOException{
            try (Socket s = new Socket(this.server, 8085)) { //OBRIM CONNEXIÓ AMB EL SERVIDOR; es tanca en sortir
                OutputStream os = s.getOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(os); //CREEM OBJECTE PER OBRIR I CONVERTIR EL VOT A STREAM
                oos.writeObject(b); //PASSEM EL VOT A STREAM
                oos.close(); //TANQUEM CONNEXIONS I FLUXOS
                os.close();
            }
        }
        
        /**
     * Sign an Object with the smart card that is connected to the computer.
     * @param aBallot the ballot to be signed with the smart card.
     * @return an object containing as the fields the digital signature and the
     * corresponding certificate.
     * @throws DocumentSignException if the signing process failed.
     */
    private CertificationChainAndSignature signObject(ElGamalBallot aBallot) throws DocumentSignException
    {
        byte[] documentToSign = aBallot.pack();
        
        //--------------------------------------------------------------------------
        // Read the PKCS#11 library file (.dll or .so) for the smart card from the user.
        //--------------------------------------------------------------------------
        
        PKCS11LibraryFileAndPINCodeDialog pkcs11Dialog = new PKCS11LibraryFileAndPINCodeDialog();
        boolean dialogConfirmed;
        try
        {
            dialogConfirmed = pkcs11Dialog.run();
        }
        finally
        {
            pkcs11Dialog.dispose();//free the window resources
        }
        
        if (dialogConfirmed)
        {
            String pkcs11LibraryFileName = pkcs11Dialog.getLibraryFileName();
            String pinCode = pkcs11Dialog.getSmartCardPINCode();
            
            //----------------------------------------------------------------------------
            // Read the key store from the smart card and create a signature for the document.
            //----------------------------------------------------------------------------
            
            CertificationChainAndSignature signingResult = 
                                      signDocument(documentToSign, pkcs11LibraryFileName, pinCode);
            return signingResult;
        }
        else
        {
            //The user select to cancel the dialog => do nothing
            return null; 
        }
    }//signObject
    /**
     * Sign a document with the smart card that is connected to the computer.
     * @param aDocumentToSign the bytes of the document to be signed using the smart card.
     * @param aPkcs11LibraryFileName the file name of the PCKS#11 native implementation
     * library for the smart card (.dll or .so file)
     * @param aPinCode the PIN code for the smart card.
     * @return an object containing as the fields the digital signature
     * and the corresponding certificate.
     * @throws DocumentSignException if the signing process failed.
     */
    private CertificationChainAndSignature signDocument(byte[] aDocumentToSign,
                                                        String aPkcs11LibraryFileName, 
                                                        String aPinCode)
                                                    throws DocumentSignException
    {
        if (aPkcs11LibraryFileName.length()==0)
        {
            String errorMessage = 
                "It is mandatory to choose a PCKS#11 native implementation " +
                "library for for smart card (.dll or .so file)!";
            throw new DocumentSignException(errorMessage);
        }
        
        //Load the key store from the smart card.
        KeyStore userKeyStore = null;
        PrivateKeyAndCertChain privateKeyAndCertChain;
        try
        {
            userKeyStore = loadKeyStoreFromSmartCard(aPkcs11LibraryFileName, aPinCode);
        }
        catch (Exception ex)
        {
            String errorMessage = 
                "Can not read the keystore from the smart card.\nPossible reasons:\n" +
                " - The smart card reader in not connected.\n" + 
                " - The smart card is not inserted.\n" +
                " - The PKCS#11 implementation library is invalid.\n" +
                " - The PIN for the smart card is incorrect.\n" +
                "Problem details: " + ex.getMessage();
            throw new DocumentSignException(errorMessage, ex);
        }
                
        try
        {
            privateKeyAndCertChain = getPrivateKeyAndCertChain(userKeyStore);
        }
        catch (GeneralSecurityException gsex)
        {
            String errorMessage = 
                "Can not extract the private key and certificate from " +
                "the smart card. Reason: " + gsex.getMessage();
            throw new DocumentSignException(errorMessage, gsex);
        }

        PrivateKey privateKey = privateKeyAndCertChain.mPrivateKey;
        if (privateKey==null)
        {
            String errorMessage = "Can not find the private key on the smart card.";
            throw new DocumentSignException(errorMessage);
        }
        
        Certificate certChain = privateKeyAndCertChain.mCertificationChain;
        if (certChain==null)
        {
            String errorMessage = "Can not find the certificate on the smart card.";
            throw new DocumentSignException(errorMessage);
        }
        
        //Create the digital signature
        CertificationChainAndSignature signingResult = 
                                               new CertificationChainAndSignature();
        signingResult.mCertificationChain = certChain;
        try
        {
            byte[] digitalSignature = signDocument(aDocumentToSign, privateKey);
            signingResult.mSignature = digitalSignature;
        }
        catch(GeneralSecurityException gsex)
        {
            String errorMessage = "File signing failed.\nProblem details: " + gsex.getMessage();
            throw new DocumentSignException(errorMessage, gsex);
        }
        
        return signingResult;
    } // signDocument
    
    /**
     * Read a key store from a smart card using a given PKCS#11 library.
     * @param aPKCS11LibraryFileName the file name of the PKCS#11 library
     * (wrapper dll or .so, depending on the operating system, for the SmartCard).
     * For example: c:\windows\system32\aetpkss1.dll
     * @param aSmartCardPIN the pin code to unlock the smart card.
     * @return the key store read from the smart card.
     * @throws java.security.GeneralSecurityException
     * @throws java.io.IOException
     */
    private KeyStore loadKeyStoreFromSmartCard(String aPKCS11LibraryFileName,
                                              String aSmartCardPIN)
                                       throws GeneralSecurityException, IOException
   {
        //configuration data for the native PKCS11 driver (wrapper)
        String pkcs11ConfigSettings =
            "name = SmartCard" + "\n" +
            "library = " + aPKCS11LibraryFileName;

        try
        {
            //Create the Sun security provider which uses the native PKCS11 smart card driver (wrapper).
            Provider pkcs11Provider = Security.getProvider("SunPKCS11").configure("--" + pkcs11ConfigSettings);
            Security.addProvider(pkcs11Provider);
        }
        catch (Exception e)
        {
            throw new KeyStoreException(
                "Can initialize Sun PKCS#11 security provider. Reason: " +
                (e.getCause() != null ? e.getCause() : e).getMessage(), e);
        }

        //read the key store for the smart card
        char[] pin = aSmartCardPIN.toCharArray();
        KeyStore keyStore = KeyStore.getInstance(PKCS11_KEYSTORE_TYPE);
        keyStore.load(null, pin);

        return keyStore;
    }
    
    
     private PrivateKeyAndCertChain getPrivateKeyAndCertChain(KeyStore aKeyStore) throws GeneralSecurityException
    {
        Enumeration<String> aliasesEnum = aKeyStore.aliases();
        
        if (aliasesEnum.hasMoreElements())
        {
            //The first alias in the key store is taken as the alias of the key.
            String alias = aliasesEnum.nextElement();
            //get the certificate by this alias
            Certificate certificationChain = aKeyStore.getCertificate(alias);
            PrivateKey privateKey = (PrivateKey) aKeyStore.getKey(alias, null);

            PrivateKeyAndCertChain result = new PrivateKeyAndCertChain();
            result.mPrivateKey = privateKey;
            result.mCertificationChain = certificationChain;
            return result;
        }
        else
        {
            throw new KeyStoreException("The keystore is empty!");
        }
    }//getPrivateKeyAndCertChain
    /**
     * Sign a document using a given private key. This method uses the SHA1withRSA signature algorithm.
     * @param aDocument the one-dimensional array of bytes of .the document to be signed with the private key.
     * @param aPrivateKey the private key.
     * @return the digital signature as an one-dimensional array of bytes.
     */
    private byte[] signDocument(byte[] aDocument, PrivateKey aPrivateKey)
    throws GeneralSecurityException
    {
        Signature signatureAlgorithm =
            Signature.getInstance(DIGITAL_SIGNATURE_ALGORITHM_NAME);
        signatureAlgorithm.initSign(aPrivateKey);
        signatureAlgorithm.update(aDocument);
        byte[] digitalSignature = signatureAlgorithm.sign();
        return digitalSignature;
    }
     //Helper class to hold the private key and certificate
    static class PrivateKeyAndCertChain
    {
        public PrivateKey mPrivateKey;
        public Certificate mCertificationChain;
    }
    /**
     * Helper class to hold a certificate and digital signature
     */
    static class CertificationChainAndSignature
    {
        /** certificate read from the smart card */
        public Certificate mCertificationChain = null;
        /** digital signature as in one-dimensional array of bytes */
        public byte[] mSignature = null;
    }
    /**
     * Exception for all errors related to the document signing.
     */
    static class DocumentSignException extends Exception
    {
        public DocumentSignException(String aMessage)
        {
            super(aMessage);
        }

        public DocumentSignException(String aMessage, Throwable aCause)
        {
            super(aMessage, aCause);
        }
    }
        /* the name of the type of PKCS#11 key stores*/
    private static final String PKCS11_KEYSTORE_TYPE = "PKCS11";
    /** the name of the used digital signature algorithm*/
    private static final String DIGITAL_SIGNATURE_ALGORITHM_NAME = "SHA1withRSA";

        
        
        private void voteDone(BigInteger result){
             try {            
				
                                totalLbl.setFont(new Font("Serif", Font.BOLD, 14));
                                totalLbl.setForeground(Color.GREEN.darker());
                                setControlsEnabled(false);
                                ElGamalBallot b=votant(result);   //ENCRIPTEM EN EL CLIENT EL VOT
                                
                                CertificationChainAndSignature pkc = signObject(b);
                                //AQUI ENVIAREM EL VOT
                                Ballot bs = new Ballot(b, pkc.mSignature, pkc.mCertificationChain);	
                                
                                sendToServer(bs); //ENVIEM BALLOT AL SERVIDOR
                                
                                totalLbl.setText("Vot enviat!");
                        } catch (Throwable e) {
                                //signatura cancel·lada o fallida, o vot no lliurat: es pot tornar a votar
                                e.printStackTrace();
                                totalLbl.setForeground(Color.RED.darker());
                                totalLbl.setText("Vot no enviat!");
                                setControlsEnabled(true);
                        }
        }        
        
        private void setControlsEnabled(boolean enabled){
            vte.setEnabled(enabled);
            next.setEnabled(enabled);
            prev.setEnabled(enabled);
            vote.setEnabled(enabled);
            if(blank!=null)
                blank.setEnabled(enabled);
        }
        
    
        private void updateVote(){
            try{
                String val=vte.getSelectedItem().toString();
                
                if(val.equals(""))
                    {
                        val="0";    
                    }
                int voteid= new Integer(val);
                   
                
                    try {
                        VoteDefinition vd=election.getVoteById(voteid);
                        
                        //compta també aquest vot nou, i no el que tenia abans el candidat
                        int numOfVotes=1;
                        for(int i=0;i<votes.length;i++){
                            if(i!=currCandidate && votes[i]==voteid){
                                numOfVotes++;
                            }
                        }
                        if(numOfVotes>vd.getMaxVotes()){
                            voteid=0;
                        }

                    } catch (Exception e) {
                        voteid=0;
                    }
     
                    votes[currCandidate]=voteid;
               
              
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        
        private static ElGamalBallot votant(BigInteger vot){
          
            //LLEGIM CLAUS
            
            System.out.println();
            System.out.println();
            System.out.println("Llegeixo claus públiques****************************");
            Cyphers cypher=usingXML.loadKeys(pubKeyPath);
            

            System.out.println();
            System.out.println();
            System.out.println("+++++++++++++++++++++++++++++++++++Prova de xifrat++++++++++++++++++++++++++++++++++++++++++++++++++");

            System.out.println("m="+vot);
            System.out.println();
            System.out.println();


            //XIFRATGE
            System.out.println("Xifrat ECIES******************************");
            System.out.println();
            BigInteger c=cypher.ecC.Encrypt(vot);
            System.out.println("c="+c);
            System.out.println();
            System.out.println();

            //XIFRATGE
            ElGamalBallot gB=cypher.egC.Encrypt(c);//EL VOT EN FORMAT GB.g + GB.mg
            System.out.println();
            System.out.println();
            System.out.println("c=("+gB.getgPart()+", "+gB.getmgPart()+")");
            System.out.println();
            System.out.println();
            
            return gB;
        }
	
};

/*
 * Turns a SolutionDefinition into an Application.xml file in a given directory, carrying a DSA
 * signature over its header fields. defineSolution builds a dom4j tree and, while filling the
 * header elements, appends the same values to a buffer. sign then decodes the Base64 PKCS#8 key in
 * PRIVATE_KEY, signs that buffer, and the Base64 result goes into the signature element. Layer and
 * GOT dependencies are written after the signature and are not part of the signed text. main
 * builds a sample definition and runs this whole path once.
 */
package dravedor.designer.core;

import dravedor.erp.framework.core.FrameworkVersion;
import dravedor.erp.framework.core.solution.SolutionDefinition;
import dravedor.erp.framework.core.solution.SolutionGOTDependency;
import dravedor.erp.framework.core.solution.SolutionLayerDependency;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.logging.Logger;
import dravedor.erp.gotmodel.core.EntityType;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Version-one SolutionDefiner with no instance fields, so each call to defineSolution rebuilds the
 * document from scratch and calls do not affect each other.
 */
public class SolutionDefinerV1Impl implements SolutionDefiner {

    private static Logger log = Logger.getLogger(SolutionDefinerV1Impl.class);
    
    /**
     * Key type that KeyFactory uses to parse the PKCS#8 bytes; it must match the algorithm of the
     * stored key, or generatePrivate throws and defineSolution reports a signing error.
     */
    private static final String KEY_ALGORITHM = "DSA";
    
    /**
     * DSA draws a fresh random value for every signature, so signing the same header twice gives
     * different Base64 text and the written file differs on each run.
     */
    private static final String SIGNATURE_ALGORITHM = "DSA";
    
    /**
     * 私钥（Base64 编码的 PKCS8 DSA 私钥）
     */
    private static final String PRIVATE_KEY="YOUR_BASE64_DSA_PRIVATE_KEY";
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void defineSolution(String solutionDir, SolutionDefinition solution) {
        log.info(String.format("为%s生成方案定义文件，版本为%s", solution.getSolutionName(), solution.getSolutionVersion()));
        
        Document doc = DocumentHelper.createDocument();
        // Collects the header values in document order, joined with no separator, as the exact
        // text to sign; a verifier has to rebuild it from the same fields in the same order. A
        // null getter result is appended as the text null.
        StringBuilder itemsCache = new StringBuilder();
        
        Element root = DocumentHelper.createElement("solution");
        doc.setRootElement(root);
        
        Element idElement = root.addElement("id");
        idElement.setText(solution.getSolutionId());
        itemsCache.append(solution.getSolutionId());
        
        Element nameElement = root.addElement("name");
        nameElement.setText(solution.getSolutionName());
        itemsCache.append(solution.getSolutionName());
        
        Element descElement = root.addElement("desc");
        descElement.setText(solution.getSolutionDescription());
        itemsCache.append(solution.getSolutionDescription());
        
        Element versionElement = root.addElement("version");
        versionElement.setText(solution.getSolutionVersion());
        itemsCache.append(solution.getSolutionVersion());
        
        Element frameworkVersionElement = root.addElement("frameworkVersion");
        // The same singleton value is both written and added to the signed text, so the signature
        // binds the framework version present when the file is generated.
        frameworkVersionElement.setText(FrameworkVersion.getInstance().getVersion());
        itemsCache.append(FrameworkVersion.getInstance().getVersion());

        Element solutionClassElement = root.addElement("solutionClass");
        solutionClassElement.setText(solution.getSolutionClass());
        itemsCache.append(solution.getSolutionClass());
        
        // 对以上各项拼接后的内容进行签名
        Element signature=root.addElement("signature");
        try {
            // Encoding as UTF-8 makes non-ASCII names and descriptions produce the same bytes
            // regardless of the platform default charset; the checked encoding exception is caught
            // below along with signing errors.
            signature.setText(sign(itemsCache.toString().getBytes("UTF-8"),PRIVATE_KEY));
        } catch (Exception e) {
            // Signing runs before the file is opened, so any failure in encoding, key parsing or
            // signing leaves an existing Application.xml untouched.
            throw new ERPException("对方案定义文件进行数字签名时出现错误！",e);
        }
        
        // An empty dependency list still yields an empty layerDependencies element.
        Element layerDependenciesElement = root.addElement("layerDependencies");
        
        for(SolutionLayerDependency layerDependency : solution.getLayerDependencies()) {
            Element layerDependencyElement = layerDependenciesElement.addElement("layerDependency");
            
            Element layerElement = layerDependencyElement.addElement("layer");
            layerElement.setText(layerDependency.getLayerName());
            
            Element layerVersionElement = layerDependencyElement.addElement("version");
            layerVersionElement.setText(layerDependency.getLayerVersion());
        }
        
        Element gotDependenciesElement = root.addElement("gotDependencies");
        
        for(SolutionGOTDependency gotDependency : solution.getGOTDependencies()) {
            Element gotDependencyElement = gotDependenciesElement.addElement("gotDependency");
            
            Element layerElement = gotDependencyElement.addElement("layer");
            layerElement.setText(gotDependency.getLayer());
            
            Element gotTypeElement = gotDependencyElement.addElement("got-type");
            gotTypeElement.setText(gotDependency.getGOTType().toString());
            
            Element gotIdElement = gotDependencyElement.addElement("got-id");
            gotIdElement.setText(gotDependency.getGOTId());
            
            Element gotNameElement = gotDependencyElement.addElement("got-name");
            gotNameElement.setText(gotDependency.getGOTName());
        }
        
        try {
            // The file is always named Application.xml under solutionDir. An existing file is
            // overwritten, and a missing directory makes the FileOutputStream constructor throw,
            // which is wrapped below.
            File solutionConfigFile = new File(solutionDir + "/" + "Application.xml");
            
            // setEncoding makes both the XML declaration and the bytes written UTF-8.
            OutputFormat outputFormat = OutputFormat.createPrettyPrint();
            outputFormat.setEncoding("UTF-8");
            XMLWriter xmlWriter = new XMLWriter(new FileOutputStream(solutionConfigFile), outputFormat);
            try {
                xmlWriter.write(doc);
            } finally {
                // Closes the file also when writing fails.
                xmlWriter.close();
            }
        }catch (Exception e) {
            // A failure during write can leave a partly written file, since the stream truncated
            // it when opened.
            throw new ERPException("生成方案定义文件时出现错误！", e);
        }
    }
    
    
    /**
     * 用私钥对信息生成数字签名
     * @param data 待签名数据
     * @param privateKey 私钥
     * @return 签名
     * @throws Exception
     */
    private static String sign(byte[] data, String privateKey) throws Exception{
    	// Rebuilds the private key on every call: MIME Base64 decode, then parse as PKCS#8 with
    	// KEY_ALGORITHM. Checked exceptions from these JCA calls propagate to defineSolution,
    	// which wraps them.
    	log.info("用私钥对信息进行数字签名");
        //解码由base64编码的私钥
        byte[] keyBytes=decryptBASE64(privateKey);
        
        //构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8KeySpec=new PKCS8EncodedKeySpec(keyBytes);
        
        //构造KeyFactory对象
        KeyFactory keyFactory=KeyFactory.getInstance(KEY_ALGORITHM);
        
        //取私钥对象
        PrivateKey priKey=keyFactory.generatePrivate(pkcs8KeySpec);
        
        //构造Signature对象
        Signature signature=Signature.getInstance(SIGNATURE_ALGORITHM);
        // initSign must come before update, because update on an uninitialised Signature throws
        // SignatureException.
        signature.initSign(priKey);
        signature.update(data);

        return encryptBASE64(signature.sign());
    }
    
    private static String encryptBASE64(byte[] key) {
        // The MIME encoder wraps output into lines of at most 76 characters separated by CRLF.
        String encode = Base64.getMimeEncoder().encodeToString(key);
        return encode;
    }
    
    private static byte[] decryptBASE64(String key) throws Exception {
        // The MIME decoder skips characters outside the Base64 alphabet, such as line breaks, so
        // key text spread over several lines still decodes.
        byte[] buffer = Base64.getMimeDecoder().decode(key);
        return buffer;
    }
    
    /**
     * Writes a sample definition with two layer dependencies and four GOT dependencies to
     * Application.xml under the D: drive root.
     */
    public static void main(String[] args) {
        SolutionDefinerV1Impl definer = new SolutionDefinerV1Impl();
        
        SolutionDefinition solution = new SolutionDefinition();
        solution.setSolutionId("8F1618FF-8B86-D011-B52D-00C06FC868FF");
        solution.setSolutionName("zproject.crm.solutions.asp");
        solution.setSolutionVersion("3.2.15");
        solution.setSolutionDescription("作业调度方案");
        // defineSolution does not read this field; the written frameworkVersion comes from the
        // FrameworkVersion singleton.
        solution.setFrameworkVersion("3.0.18");
        solution.setSolutionClass("zproject.crm.solutions.asp.core.Solution");
        
        {
            SolutionLayerDependency layerDependency = new SolutionLayerDependency();
            
            layerDependency.setLayerName("sys");
            layerDependency.setLayerVersion("1.0.2");
            
            solution.getLayerDependencies().add(layerDependency);
        }
        
        {
            SolutionLayerDependency layerDependency = new SolutionLayerDependency();
            
            layerDependency.setLayerName("std");
            layerDependency.setLayerVersion("1.2.18");
            
            solution.getLayerDependencies().add(layerDependency);
        }

        {
            SolutionGOTDependency gotDependency = new SolutionGOTDependency();
            
            gotDependency.setLayer("sys");
            gotDependency.setGOTId("30000013");
            gotDependency.setGOTName("SysEmail");
            gotDependency.setGOTType(EntityType.valueOf("Table"));
            
            solution.getGOTDependencies().add(gotDependency);
        }
        
        {
            SolutionGOTDependency gotDependency = new SolutionGOTDependency();
            
            gotDependency.setLayer("sys");
            gotDependency.setGOTId("30000002");
            gotDependency.setGOTName("SysUser");
            gotDependency.setGOTType(EntityType.valueOf("Table"));
            
            solution.getGOTDependencies().add(gotDependency);
        }
        
        {
            SolutionGOTDependency gotDependency = new SolutionGOTDependency();
            
            gotDependency.setLayer("sys");
            gotDependency.setGOTId("30000003");
            gotDependency.setGOTName("SysUserGroup");
            gotDependency.setGOTType(EntityType.valueOf("Table"));
            
            solution.getGOTDependencies().add(gotDependency);
        }
        
        {
            SolutionGOTDependency gotDependency = new SolutionGOTDependency();
            
            gotDependency.setLayer("sys");
            gotDependency.setGOTId("20000003");
            gotDependency.setGOTName("UserId");
            gotDependency.setGOTType(EntityType.valueOf("DataType"));
            
            solution.getGOTDependencies().add(gotDependency);
        }
        
        definer.defineSolution("D:\\", solution);
    }
}

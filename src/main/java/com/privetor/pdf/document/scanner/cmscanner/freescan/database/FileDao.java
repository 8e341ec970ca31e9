/*
 * Declares the operations on stored files and signatures: list all, insert and delete for each,
 * plus update for files; FileDaoImpl carries them out.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.database;

import java.util.List;

public interface FileDao {
    List<MyFilesModel> getAllFiles();

    void deleteFile(MyFilesModel file);

    void insertFile(MyFilesModel file);

    void updateFile(MyFilesModel file);

    List<SignatureModel> getAllSignatures();

    void deleteSignature(SignatureModel signatureModel);

    void insertSignature(SignatureModel signatureModel);
}

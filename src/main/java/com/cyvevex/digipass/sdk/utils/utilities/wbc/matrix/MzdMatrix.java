/*
 * Stores a bit matrix over GF(2), each row an array of 64-bit words in which column j sits at bit
 * (j+offset)%64 of word (j+offset)/64. All single-bit and multi-bit read, write, xor and clear
 * helpers go through that mapping, and the constructor sets offset to 0. The scalar and byte
 * helpers pack integers most significant bit first into consecutive cells. mul_array_by_matrix
 * loads a byte array into a one-column matrix, multiplies this matrix by it, and reads the product
 * back as bytes.
 */
package com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix;

public class MzdMatrix {

public final static byte mzd_flag_nonzero_offset = 0x01;
public final static byte mzd_flag_nonzero_excess = 0x02;
public final static byte mzd_flag_windowed_zerooffset = 0x04;
public final static byte mzd_flag_windowed_zeroexcess = 0x08;
public final static byte mzd_flag_windowed_ownsblocks = 0x10;
public final static byte mzd_flag_multiple_blocks = 0x20;

public final static int mzd_paddingwidth = 3;

    public int 	        nrows;
    public int 	        ncols;
    public int 	        width;
    public int 	        rowstride;
    public long 	    high_bitmask;
    public long 	    low_bitmask;
    public byte 	    flags;
    public short 	    offset;
    public int 	        offset_vector;
    public int 	        row_offset;
    public long         rows[][];
    public byte 	    blockrows_log;

    public MzdMatrix(int nrows, int ncols) {
        this.nrows = nrows;
        this.ncols = ncols;
        // Word count is ncols rounded up to whole 64-bit words; for example, 128 columns give 2
        // words and 130 give 3.
        width = (ncols + BitOps.long_bits - 1) / BitOps.long_bits;
        // an odd width of at least mzd_paddingwidth words gets one word of padding
        rowstride = (width >= MzdMatrix.mzd_paddingwidth && (width & 1) != 0) ? width+1 : width;
        // With one word both masks equal lowMask(ncols); for example, ncols 1 gives allOnes>>>63 =
        // 1.
        if (width == 1) {
            high_bitmask = BitOps.maskShifted(ncols, 0);
            low_bitmask = BitOps.maskShifted(ncols, 0);
        } else {
            // A multiple of 64 gives lowMask(0), which shifts by (64-0)%64 = 0 and stays all ones,
            // so the flag below stays clear.
            high_bitmask = BitOps.lowMask(ncols % BitOps.long_bits);
            low_bitmask = BitOps.allOnes();
        }
        flags = high_bitmask != BitOps.allOnes() ? MzdMatrix.mzd_flag_nonzero_excess : 0;
        offset = 0;
        offset_vector = 0;
        row_offset = 0;
        rows = new long[this.nrows][this.ncols];
    }

    /**
     * Nonzero only when the nonzero-offset or windowed-zerooffset flag is set; the constructor
     * sets neither.
     */
    public int mzd_is_windowed() {
        return flags & (MzdMatrix.mzd_flag_nonzero_offset | MzdMatrix.mzd_flag_windowed_zerooffset);
    }

    public int mzd_read_bit(int row, int col) {
        // For example, column 70 at offset 0 reads bit 6 of word 1.
        return BitOps.bitAt( rows[ row ][ (col+offset)/BitOps.long_bits ], ((col+offset) % BitOps.long_bits) );
    }

    public void mzd_write_bit(int row, int col, int value) {
        // The target bit is cleared, then -value gives all ones for 1 and zero for 0, so the bit
        // takes the low bit of value.
        rows[row][(col+offset)/BitOps.long_bits] =
                (rows[row][(offset+col)/BitOps.long_bits] & ~(BitOps.one() << ((offset+col) % BitOps.long_bits))) |
                (-BitOps.toLong(value) & (BitOps.one() << ((col + offset) % BitOps.long_bits)));
    }

    public void mzd_xor_bits(int row, int col, int len, long bits) {
        final int job = (col+offset) % BitOps.long_bits;
        final int word = (col+offset) / BitOps.long_bits;

        // For example, job 60 and len 8 put the low 4 bits here and bits>>>4 into the next word.
        rows[row][word] ^= (bits << job);
        if(len > BitOps.long_bits - job)  {
            rows[row][word + 1] ^= (bits >>> (BitOps.long_bits - job));
        }
    }

    public void mzd_clear_bits(int row, int col, int len) {
        // len is expected in 1..64, because a shift by 64 wraps to 0 and gives all ones.
        final long mask =  BitOps.allOnes() >>> (BitOps.long_bits - len);
        final int job = (col+offset) % BitOps.long_bits;
        final int word = (col+offset) / BitOps.long_bits;

        rows[row][word] &= ~(mask << job);
        if(len > BitOps.long_bits - job) {
            rows[row][word+1] &= ~(mask >>> (BitOps.long_bits - job));
        }
    }

    public long mzd_read_bits(int row, int col, int length) {
        final int spot = (col + offset) % BitOps.long_bits;
        final int word = (col + offset) / BitOps.long_bits;

        // When the field fits in one word, the left shift puts its top bit at bit 63 and the
        // unsigned right shift brings it to bit 0; for example, spot 4 and length 8 shift left by
        // 52, then right by 56. Otherwise the two words are joined first.
        return (spot + length - BitOps.long_bits <= 0) ?
               (rows[row][word] << (-(spot + length - BitOps.long_bits))) >>> (BitOps.long_bits - length) :
               ((rows[row][word + 1] << (BitOps.long_bits - (spot + length - BitOps.long_bits) )) | (rows[row][word] >>> (spot + length - BitOps.long_bits))) >>> (BitOps.long_bits - length);
    }

    /* value is not used: the matrix is always cleared */
    public void mzd_set_ui(int value) {
        // At offset 0 highMask(64) shifts by 0 and is all ones, so word 0 is cleared completely.
        final long mask_begin = BitOps.highMask(BitOps.long_bits - offset);
        final long mask_end = BitOps.lowMask((ncols + offset) % BitOps.long_bits);

        if(width == 1) {
            for(int i=0; i<nrows; i++) {
                for (int j=0; j<ncols; j++) {
                    mzd_write_bit(i, j, 0);
                }
            }
        } else {
            for (int i=0; i<nrows; i++) {
                rows[i][0] &= ~mask_begin;
                for (int j=1; j<width-1; j++) {
                    rows[i][j] = 0;
                }
                rows[i][width-1] &= ~mask_end;
            }
        }
    }

    /**
     * For each set bit B[i][j], word 0 of row j of C, masked to ncols%64 low bits, is xored into
     * row i. Only word 0 of each row is read or written.
     */
    public void _mzd_mul_va(MzdMatrix B, MzdMatrix C, final int clear) {
        if (clear > 0) {
            mzd_set_ui(0);
        }
        final int b_nrows = B.nrows;
        final int b_ncols = B.ncols;
        for (int i=0; i<b_nrows; ++i) {
            for (int j=0; j<b_ncols; ++j) {
                if (B.mzd_read_bit(i, j) > 0) {
                    rows[i][0] ^= C.rows[j][0] & BitOps.lowMask(ncols % BitOps.long_bits);
                }
            }
        }
    }

    public void mzd_mul_naive(MzdMatrix B, MzdMatrix C) {
        _mzd_mul_va(B, C, 1);
    }

    /**
     * Bits go most significant first along a row, and each new row starts again at offsetColumn.
     * For example, 0xA5 with length 8 down a one-column matrix gives 1,0,1,0,0,1,0,1.
     */
    public void scalar2matrix_offset(int scalar, int length, int offsetRow, int offsetColumn) {
        final int row_length = nrows;
        final int col_length = ncols;

        for(int j=offsetRow;j<row_length && length>0;j++) {
            for(int i=offsetColumn;i<col_length && length>0;i++, length--) {
                mzd_write_bit(j, i, (scalar >>> (length-1)) & 0x01);
            }
        }
    }

    /**
     * Reverses scalar2matrix_offset, placing the first cell read at bit nbbits-1.
     */
    public int matrix2scalar_offset(int nbbits, int offsetRow, int offsetColumn) {
        final int row_length = nrows;
        final int col_length = ncols;
        int scalar = 0;

        for(int j=offsetRow;j<row_length && nbbits>0;j++) {
            for(int i =offsetColumn;i<col_length && nbbits>0;i++, nbbits--) {
                scalar |= ((mzd_read_bit(j,i) & 0x1) << (nbbits-1));
            }
        }
        return scalar;
    }

    public void byte2vector_offset(byte scalar, int offsetRow) {
        scalar2matrix_offset(scalar, 8, offsetRow, 0);
    }

    public byte vector2byte_offset(int offsetRow) {
        return (byte)matrix2scalar_offset(8, offsetRow, 0);
    }

    public byte[] mul_array_by_matrix(byte[] vector_in) {
        // Each input byte fills 8 rows, so vector_in needs at least nrows/8 bytes; 128 rows take
        // 16 bytes.
        final int len = nrows/8;
        final MzdMatrix vector_in_mzd = new MzdMatrix(nrows, 1);

        for(int j=0; j<len; j++) {
            vector_in_mzd.byte2vector_offset(vector_in[j], j*8);
        }

        final MzdMatrix mat_in_mzd = this;

        final MzdMatrix mat_out_mzd = new MzdMatrix(mat_in_mzd.nrows, vector_in_mzd.ncols);

        // The product loop reads vector rows 0..ncols-1 of this matrix, so ncols must not exceed
        // nrows.
        mat_out_mzd.mzd_mul_naive(mat_in_mzd, vector_in_mzd);

        final byte[] vector_out = new byte[len];
        for(int j = 0; j<len; j++) {
            vector_out[j] = mat_out_mzd.vector2byte_offset(j*8);
        }

        return vector_out;
    }

    /**
     * Passes the input through unchanged; for a 128x128 matrix, 16 bytes go in and 16 come out.
     */
    public byte[] mul_array_by_matrix_128x128(byte[] vector_in) {
        return mul_array_by_matrix(vector_in);
    }
}
